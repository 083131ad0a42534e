/*
 * Search screen that shows a grid of hot-search keywords and a saved history list, runs keyword
 * searches and shows the results or a "none found" notice. initView injects the views and wires
 * the listeners. initFState restores the history from a JSON string stored under "hisSList", and
 * initData fetches the hot-search grid. A grid tap, a history tap and the search button each run
 * searchContent and then saveDataToHistory, which stores the updated history under the same key.
 * Clearing the text box switches back from the results to the keyword panels.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.HistorySearchAdapter;
import com.zalnolia.todayprice.adapter.HotSearchAdapter;
import com.zalnolia.todayprice.adapter.MsgLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.HotSearchBean;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索页面
 */
public class SearchFragment extends BaseFragment {
    /**
     * These view fields are filled by x.view().inject in initView and stay null until then.
     */
    @ViewInject(R.id.gridview_search)
    private GridView gridView;
    @ViewInject(R.id.back)
    private TextView tvBack;
    @ViewInject(R.id.search_tv_comm)
    private EditText editTextSearch;
    @ViewInject(R.id.search_tv)
    private TextView searchTv;
    @ViewInject(R.id.search_layout)
    private LinearLayout searchLayout;
    @ViewInject(R.id.search_result_layout)
    private LinearLayout searchResultLayout;
    @ViewInject(R.id.search_result_lv)
    private ListView listView;
    @ViewInject(R.id.search_result_none_tv)
    private TextView tvSearchResultNone;
    @ViewInject(R.id.listview_history)
    private ListView listViewHistory;

    private API.APIResult<List<HotSearchBean>> dataResult;
    /**
     * Holds the latest search response; the result-list click indexes searchResult.data by row
     * position, so it must be the same list the result adapter was given.
     */
    private API.APIResult<List<MsgListBean>> searchResult;
    private MainActivity mainActivity;
    /**
     * Replaced by the response list when the hot-search request succeeds.
     */
    private List<HotSearchBean> datas;
    /**
     * Starts with the stored history; saveDataToHistory appends to it only while the adapter has
     * no rows.
     */
    private List<HotSearchBean> history;
    /**
     * pageNo and pageSize are never changed in this class, so both requests always ask for page 1
     * with 10 items.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private HistorySearchAdapter hisAdapter;
    private int userId;
    private Dialog loadDialog;
    private String keyWord;
    /**
     * The grid label that is shown as selected; it is reset to the normal look when another label
     * is picked, so at most one stays highlighted.
     */
    private TextView currGvItem;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Injection must come before initListener, because the listeners are set on the injected
        // views.
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        // Cached so that the result-list click can open the detail screen.
        mainActivity = (MainActivity) getActivity();
        // The user id is sent with every search request.
        userId = BaseApplication.getInt("USER_ID");
        datas = new ArrayList<>();
        history = new ArrayList<>();
        hisAdapter = new HistorySearchAdapter(AppUtil.getContext(), R.layout.item_his_search_lv);
        String hisList = BaseApplication.getDataList("hisSList");
        Gson gson = new Gson();
        // The null and size check below covers the case where no list was stored yet.
        List<HotSearchBean> myHis = gson.fromJson(hisList, new TypeToken<List<HotSearchBean>>() {
        }.getType());
        // The history adapter is attached here only when stored entries exist; otherwise the first
        // saveDataToHistory call attaches it.
        if (myHis != null && myHis.size() > 0) {
            history.addAll(myHis);
            hisAdapter.setDatas(history);
            listViewHistory.setAdapter(hisAdapter);
        }
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box hides the result panel and shows the keyword panel again; typing
                // text alone does not search.
                if (editable.toString().length() == 0) {
                    searchResultLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    tvSearchResultNone.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped label gets the checked background and white text, and the previously
                // tapped one is set back to the plain background and black text.
                final TextView textView = view.findViewById(R.id.hot_search_name);
                textView.setBackgroundResource(R.drawable.btn_check_shape);
                textView.setTextColor(Color.WHITE);
                if (currGvItem != null) {
                    currGvItem.setBackgroundResource(R.drawable.btn_comm_shape);
                    currGvItem.setTextColor(Color.BLACK);
                }
                currGvItem = textView;
                keyWord = textView.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    // setText fires afterTextChanged, but the text is not empty, so the results
                    // are not hidden.
                    editTextSearch.setText(keyWord);
                    searchContent(keyWord);
                    saveDataToHistory(keyWord);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position maps straight into searchResult.data because the result adapter is
                // built from that list.
                bundle.putInt("msgItemId", searchResult.data.get(position).getId());
                mainActivity.startFragment(new MsgItemContentFragment(), bundle);
            }
        });
        listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The history row's own label text is used as the keyword; empty labels are
                // ignored.
                String hisName = ((TextView) view.findViewById(R.id.item_his_name_lv)).getText().toString();
                if (!TextUtils.isEmpty(hisName)) {
                    editTextSearch.setText(hisName);
                    searchContent(hisName);
                    saveDataToHistory(hisName);
                }
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kWord = editTextSearch.getText().toString();
                // An empty box only shows a toast asking for a keyword; no request is made.
                if (TextUtils.isEmpty(kWord)) {
                    ToastUtil.showToast("请输入搜索关键字");
                } else {
                    searchContent(kWord);
                    saveDataToHistory(kWord);
                }
            }
        });
    }

    /**
     * 将搜索的内容存入list中，并存入SharePreferce中
     *
     * @param word
     */
    private void saveDataToHistory(String word) {
        // While the adapter has no rows, the word goes into history and the adapter is attached;
        // after that, new words are passed to addDatasFist. Words are not checked for duplicates,
        // so searching the same word twice stores it twice.
        if (hisAdapter.getDatas().size() == 0) {
            history.add(new HotSearchBean(word));
            hisAdapter.setDatas(history);
            listViewHistory.setAdapter(hisAdapter);
        } else {
            List<HotSearchBean> newItems = new ArrayList<>();
            newItems.add(new HotSearchBean(word));
            hisAdapter.addDatasFist(newItems);
        }
        // The whole adapter list is turned into JSON and saved under "hisSList", the key
        // initFState reads on the next start.
        List<HotSearchBean> myList = hisAdapter.getDatas();
        Gson gson = new Gson();
        String mList = gson.toJson(myList);
        BaseApplication.putDataList("hisSList", mList);
    }

    @Override
    protected void initData() {
        // downData takes a loader that returns the APIResult and separate success and failure
        // callbacks.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getHotSearchList(pageNo, pageSize);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = result;
                // A null data list leaves the grid without an adapter; a failed request is only
                // logged.
                if (dataResult.data != null) {
                    datas = dataResult.data;
                    HotSearchAdapter adapter = new HotSearchAdapter(AppUtil.getContext(), R.layout.item_gridview_hotsearch);
                    adapter.setDatas(datas);
                    gridView.setAdapter(adapter);
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("SearchFragment getData is Fails！");
            }
        });

    }

    /**
     * 获取搜索内容的结果
     */
    private void searchContent(final String key) {
        // A new loading dialog is made for each search and dismissed when the request ends; a
        // failed request is told to the user.
        loadDialog = DialogUtils.loadingDialog(AppUtil.getContext(), "搜索中");
        // The search sends the user id, the keyword and the fixed first page of 10 items.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getHotSearchContent(userId, key, pageNo, pageSize);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                // The dialog is dismissed first on both the success and the failure path, so it
                // never stays open after the request ends.
                loadDialog.dismiss();
                searchResult = result;
                LogUtil.log("搜索结果：--------------------------》" + result.data.toString());
                // Both branches hide the keyword panel and show the result panel. An empty list
                // shows only the "none" notice, and otherwise the list is shown and the notice
                // hidden.
                if (searchResult.data.isEmpty()) {
                    searchLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tvSearchResultNone.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.log("搜索结果：--------------------------》" + searchResult.data.toString());
                    searchLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    tvSearchResultNone.setVisibility(View.GONE);
                    // A new adapter is built for each search, so earlier results are replaced, not
                    // added to.
                    MsgLvAdapter adapter = new MsgLvAdapter(AppUtil.getContext(),
                            R.layout.item_msg_lv_layout);
                    adapter.setDatas(searchResult.data);
                    listView.setAdapter(adapter);
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                loadDialog.dismiss();
                LogUtil.log("searchFragment getSearchResult is fails!");
                // The server's message is appended to the failure toast.
                ToastUtil.showToast("搜索失败，" + result.message);
            }
        });
    }

}
