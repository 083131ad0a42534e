/*
 * Screen for choosing the message categories to subscribe to. initData loads the groups, each a
 * site with its categories, into a list whose rows hold grids of category labels. Tapping a label
 * toggles its look and records the category in a shared map. Submit turns that map into an id list
 * and requests the read list for it. Then, depending on the stored "isFromMessage" flag, it either
 * opens the pay screen with that data or creates a trial order, which on success opens the result
 * screen and fetches push alias and tags for the application to register.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.SelectItemGvAdapter;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.Categories;
import com.zalnolia.todayprice.bean.GetPushBean;
import com.zalnolia.todayprice.bean.MsgGroupList;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.customview.MGridView;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectMsgGroupFragment extends BaseFragment {
    private API.APIResult<List<MsgGroupList>> dataResult;
    @ViewInject(R.id.listview_select)
    private ListView mListView;
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView tvTile;

    @ViewInject(R.id.submit_btn)
    private Button submitBtn;
    private MainActivity mainActivity;
    private SelectLvAdapter adapter;
    /**
     * Holds the stored "login-in" flag, read once in initFState; the back button uses it to choose
     * between the login screen and a normal back step.
     */
    private boolean forWhere;
    /**
     * Rebuilt from the map on each submit; payByTral later sends this same list when creating the
     * trial order.
     */
    private List<Integer> Ids;
    private int userId;
    private API.APIResult<List<Categories>> readResult;
    private Dialog loadDialog;
    //all checked category ID
    private Map<Integer, Integer> map;
    /**
     * Set from the id of the trial order that was created.
     */
    private int mOrderId;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);
        x.view().inject(this, view);
        // Listeners need the injected views, so they are set after inject.
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        userId = BaseApplication.getInt("USER_ID");
        tvBack.setVisibility(View.VISIBLE);
        tvTile.setText("订阅栏目选择");
        mainActivity = (MainActivity) getActivity();
        forWhere = isFromLogin();
        Ids = new ArrayList<>();
        map = new HashMap<>();
        // One dialog is made here and reused for every submit.
        loadDialog = DialogUtils.loadingDialog(getActivity(), "正在提交");
    }

    private boolean isFromLogin() {
        return BaseApplication.getBoolean("login-in");
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forWhere) {
                    mainActivity.startFragment(new LoginFragment(), null);
                } else {
                    mainActivity.goBack();
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no category is selected, submit does nothing and shows no message.
                Ids = trMapToList(map);
                if (Ids != null && !Ids.isEmpty()) {
                    loadDialog.show();
                    DownUtils.downData(new DownUtils.OnDownLoad() {
                        @Override
                        public API.APIResult downLoading() {
                            return API.getReadList(Ids);
                        }
                    }, new DownUtils.OnDownCompelet() {
                        @Override
                        public void downSucc(API.APIResult result) {
                            readResult = result;
                            Bundle bundle = new Bundle();
                            // A raw list carrying two entries in this order, the read-list data
                            // and then the selected ids, is stored under "List", with "isRenewal"
                            // set to false.
                            ArrayList list = new ArrayList<>();
                            list.add(readResult.data);
                            list.add(Ids);
                            bundle.putParcelableArrayList("List", list);
                            bundle.putBoolean("isRenewal", false);
                            loadDialog.dismiss();
                            startNextFragment(bundle);
                        }
                    }, new DownUtils.OnDownFail() {
                        @Override
                        public void downFail(API.APIResult result) {
                            // On failure the dialog is closed and nothing else happens.
                            loadDialog.dismiss();
                        }
                    });
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row tap is only logged; category choice is handled by the grid listeners
                // inside each row.
                Log.d("TAG","list view is click!");
            }
        });
    }

    private void startNextFragment(Bundle bundle) {
        // When "isFromMessage" is false a trial order is created and the bundle built on submit is
        // not used; when it is true the pay screen opens with that bundle.
        if(!BaseApplication.getBoolean("isFromMessage")){
            createTralOrder();
        }else {
            mainActivity.startFragment(new OderPayFragment(), bundle);
        }

    }

    private void createTralOrder() {
        payByTral();
    }

    /**
     * 试用订阅
     */
    private void payByTral() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // Sends the ids chosen on the last submit.
                return API.creatTryOrder(userId, Ids);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                // The raw result is assigned to a typed reference without any check, so a response
                // of another shape fails only when its fields are read.
                API.APIResult<OrderBean> order = result;
                mOrderId = order.data.getId();
                ToastUtil.showToast("试用订阅成功！");
                Bundle bundle = new Bundle();
                // The trial end date from the order is handed to the result screen.
                bundle.putString("TryEndDay", order.data.getFeedEndDate());
                // The push-tag request is started before the result screen opens, and its answer
                // comes back after the switch.
                getPushTags();
                mainActivity.startFragment(new PayResultFragment(), bundle);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                ToastUtil.showToast("试用订阅失败！");
            }
        });
    }

    /**
     * Fetches the user's push alias and tags; only a non-null response is registered, and a
     * failure is ignored.
     */
    private void getPushTags() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getPushBeanAPIResult(userId);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                API.APIResult<GetPushBean> myResult = result;
                if (myResult.data != null) {
                    // This screen has already been closed for the result screen when the answer
                    // arrives, so the activity kept in mainActivity is used, not getActivity().
                    BaseApplication getApp = (BaseApplication) mainActivity.getApplication();
                    getApp.registerAliasAndTags(myResult.data.getPlusAlias(), myResult.data.getPlusTags());
                    LogUtil.log("----------------payFragment getPushTags：" + myResult.data.toString());
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
            }
        });
    }

    @Override
    protected void initData() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getMsgGroupList();
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = result;
                // A new adapter is made on each successful load, built from the group list in the
                // response.
                adapter = new SelectLvAdapter(AppUtil.getContext(), R.layout.item_select_lv_layout);
                adapter.setDatas(dataResult.data);
                mListView.setAdapter(adapter);

            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("SelectMsgGroupFragment: data is null!");
            }
        });
    }


    /**
     * An inner class, so its grid listeners write straight into the outer fragment's map.
     */
    class SelectLvAdapter extends AbsBaseAdapter<MsgGroupList> {
        /**
         * gridView and mData are set again on every bind, so they always refer to the row bound
         * last.
         */
        private MGridView gridView;
        private Context context;
        private MsgGroupList mData;

        public SelectLvAdapter(Context context, int resid) {
            super(context, resid);
            this.context = context;
        }

        @Override
        public void bindDatas(ViewHolder viewHolder, final MsgGroupList data, int position) {
            TextView title = (TextView) viewHolder.getView(R.id.item_select_lv_tv);
            gridView = (MGridView) viewHolder.getView(R.id.item_select_lv_gridview);
            if (data != null) {
                mData = data;
                title.setText(data.getSite().getName());
                SelectItemGvAdapter adapter = new SelectItemGvAdapter(context, R.layout.item_gridview_hotsearch);
                adapter.setDatas(data.getCategories());
                gridView.setAdapter(adapter);
                // A transparent selector keeps the grid's default press highlight from covering
                // the custom label backgrounds.
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                initListener();
            }
        }

        private void initListener() {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tag marks a label as selected; only whether it is null is tested, never
                    // its text.
                    String tag = "" + mData.getSite().getId() + position;             //用于设置checkable的tag
                    TextView tv = (TextView) view.findViewById(R.id.hot_search_name);
                    TextView categoriesId = (TextView) view.findViewById(R.id.categories_id);
                    // The category id is read from a second text view in the item, and an empty
                    // value skips the tap.
                    String strCategories = categoriesId.getText().toString();        //获取对应的每一个信息板块大类的id
                    if (!TextUtils.isEmpty(strCategories)) {
                        int mCategories = Integer.parseInt(strCategories);
                        if (tv.getTag() == null) {
                            tv.setTag(tag);
                            tv.setBackgroundResource(R.drawable.btn_comm_check_shape);
                            tv.setTextColor(context.getResources().getColor(R.color.white));
                            // A selected category maps id to id. Deselecting keeps the entry but
                            // sets it to -1, which trMapToList drops. For example, tapping 5, then
                            // 7, then 5 again leaves {5:-1, 7:7}, which gives the list [7].
                            map.put(mCategories, mCategories);
                        } else {
                            tv.setTag(null);
                            tv.setBackgroundResource(R.drawable.btn_comm_shape);
                            tv.setTextColor(context.getResources().getColor(R.color.black));
                            map.put(mCategories, -1);
                        }

                        Log.d("TAG", "mCategories:" + mCategories + "::" + String.valueOf(map.get(mCategories)));
                    }

                }
            });
        }

    }

    /**
     * 将原本的map集合中的内容以list集合的形式返回
     *
     * @param map
     * @return
     */
    public List<Integer> trMapToList(Map<Integer, Integer> map) {
        // Copies the map values, so the list order follows the HashMap and not the order of the
        // taps.
        List<Integer> list = new ArrayList<>(map.values());
        // remove(i) with an int removes by index, and after a removal the next element slides into
        // i and is skipped. The outer loop repeats until no -1 is left; for example, [-1,-1,3]
        // becomes [-1,3] on the first pass and [3] on the second.
        while (list.contains(-1)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == -1) {
                    list.remove(i);
                }
            }
        }
        return list;
    }


    @Override
    public boolean finish() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
