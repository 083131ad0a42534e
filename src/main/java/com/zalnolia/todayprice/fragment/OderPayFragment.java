/*
 * Shows the order-payment screen for a set of chosen categories, either as a new subscription or
 * as a renewal of an existing order. onGetBundle reads the categories, their ids and any renewal
 * details from the arguments, fills the list and sums the prices into money. The period spinner
 * then multiplies that sum into allMoney. Pressing submit creates the order on the server with the
 * selected period and, on success, hands the returned order id, allMoney and the renewal flag to
 * PayFragment. The back button calls goBack on a renewal and opens SelectMsgGroupFragment
 * otherwise.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.OderPayAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.Categories;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.customview.MyListView;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OderPayFragment extends BaseFragment {

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.oder_pay_btn)
    private Button btnSubmit;
    @ViewInject(R.id.listview_oder_pay)
    private MyListView mListView;
    @ViewInject(R.id.item_time_spinner)
    private Spinner timeSpinner;
    @ViewInject(R.id.item_name)
    private TextView tvAmount;
    @ViewInject(R.id.item_price)
    private TextView tvCount;
    private List<String> spinnerData;
    private int[] periods = {1, 2, 3};                        // 1,2,3年，与periods集合下标对应；
    private ArrayAdapter<String> arrayAdapter;
    private List<Categories> MCategories;
    private List<Integer> Ids;
    private OderPayAdapter adapter;
    private float money = 0;                            // 所有品类的价格总和；
    private float allMoney;                                // 所有品类的，*周期后的总和；
    /**
     * Stays 0 until the spinner reports a selection, and that value is what submitData sends as
     * the period.
     */
    private int period;                                    // spinner选中的时间周期；

    private MainActivity mainActivity;
    private int userId;
    private int mOrderId;                                 // 订单编号，返回；

    /**
     * Chooses the branch in onGetBundle, the back button and submitData; it is false when the
     * bundle has no "isRenewal" entry, since getBoolean defaults to false.
     */
    private boolean isRenewal;                             // 是续费；
    private int myRenewalPeriod;                        // 续费时，订阅周期，1,2,3年；
    private int myRenewalOrderId;                        // 续费时，订单的id；
    private float myRenewalAmount;                        // 续费时，金额；
    private boolean myRenewalIsPay;                        // 续费时，是否支付；

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Injection must come before initListener, which sets listeners on the injected views.
        View view = inflater.inflate(R.layout.fragment_order_pay, container, false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        if (bundle != null) {
            isRenewal = bundle.getBoolean("isRenewal");
            if (isRenewal) {
                myRenewalOrderId = bundle.getInt("rOrderId");
                myRenewalPeriod = bundle.getInt("rPeriod");
                myRenewalAmount = bundle.getFloat("rAmount");
                myRenewalIsPay = bundle.getBoolean("rIsPay");
            }
            // The "List" argument is a two-element list: index 0 holds the chosen categories and
            // index 1 their ids, which creatOrder later sends; the casts rely on the caller
            // putting exactly these types there.
            ArrayList list = bundle.getParcelableArrayList("List");
            MCategories = (List<Categories>) list.get(0);
            Ids = (List<Integer>) list.get(1);
            if (MCategories != null) {
                // Uses mListView, so the views from initView must already be injected when the
                // bundle arrives.
                adapter = new OderPayAdapter(AppUtil.getContext(), R.layout.item_oderpayt_lv);
                adapter.setDatas(MCategories);
                mListView.setAdapter(adapter);
                tvAmount.setText("金额总计：￥");
                // Each category's price is added to money, e.g. prices 10.0 and 25.5 give 35.5,
                // the base that the spinner later multiplies by the period.
                for (Categories category : MCategories) {
                    money += category.getPrice();
                    LogUtil.log("OderPayFragment:" + category.getName() + "::" + category.getPrice() + "::" + category.getId());
                }
                // A renewal first shows the amount passed in "rAmount" rather than the summed
                // prices.
                if (isRenewal) {
                    tvCount.setText(Float.toString(myRenewalAmount));
                } else {
                    tvCount.setText(Float.toString(money));
                }
            }
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        // mainActivity is only assigned here, and both the back handler and the submit success
        // handlers use it.
        mainActivity = (MainActivity) getActivity();
        // userId, read from the stored "USER_ID" value, identifies the user in both order
        // requests.
        userId = BaseApplication.getInt("USER_ID");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("订单支付");
        // The three labels are in the same order as periods, so position i means periods[i] years.
        spinnerData = new ArrayList<>();
        spinnerData.add("一年");
        spinnerData.add("二年");
        spinnerData.add("三年");
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerData);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(arrayAdapter);
        // The stored period of 1 to 3 maps to spinner position 0 to 2. A selection fires
        // onItemSelected, which replaces the shown total with money times the period. A trial's
        // period of 0 keeps the first position.
        if (isRenewal) {
            timeSpinner.setSelection(Math.max(myRenewalPeriod - 1, 0));
        }
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRenewal) {
                    mainActivity.goBack();
                } else {
                    mainActivity.startFragment(new SelectMsgGroupFragment(), null);
                }

            }
        });
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {      // spinner监听
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("spinnerData id ----------->:" + position);
                // position indexes periods, so 0, 1 and 2 become 1, 2 and 3 years; e.g. money 35.5
                // at position 2 gives period 3 and allMoney 106.5.
                period = periods[position];
                // The cases cover each value periods can hold, so the result is always money times
                // the period.
                switch (period) {
                    case 1:
                        allMoney = money * 1;
                        break;
                    case 2:
                        allMoney = money * 2;
                        break;
                    case 3:
                        allMoney = money * 3;
                        break;
                }
                tvCount.setText(Float.toString(allMoney));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }

    private void submitData() {
        // A renewal sends the existing order id and the period; a new order sends the category ids
        // and the period; both send userId.
        if (isRenewal) {            // 续费订单
            DownUtils.downData(new DownUtils.OnDownLoad() {
                @Override
                public API.APIResult downLoading() {
                    return API.creatRenewalOrder(userId, myRenewalOrderId, period);
                }
            }, new DownUtils.OnDownCompelet() {
                @Override
                public void downSucc(API.APIResult result) {
                    ToastUtil.showToast("生成订单成功！");
                    API.APIResult<OrderBean> orderResult = result;
                    // The success result is treated as carrying an OrderBean whose id identifies
                    // the new order for payment.
                    mOrderId = orderResult.data.getId();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", mOrderId);
                    // The amount handed to PayFragment is allMoney, the spinner total, not the
                    // renewal amount shown at first.
                    bundle.putFloat("orderAmount", allMoney);
                    bundle.putBoolean("isRenewal", true);
                    mainActivity.startFragment(new PayFragment(), bundle);

                }
            }, new DownUtils.OnDownFail() {
                @Override
                public void downFail(API.APIResult result) {
                    ToastUtil.showToast("续费失败，" + result.message);
                    LogUtil.log("生成续费订单失败，" + result.message);
                }
            });
        } else {                    // 非续费订单
            DownUtils.downData(new DownUtils.OnDownLoad() {
                @Override
                public API.APIResult downLoading() {
                    return API.creatOrder(userId, Ids, period);
                }
            }, new DownUtils.OnDownCompelet() {
                @Override
                public void downSucc(API.APIResult result) {
                    ToastUtil.showToast("生成订单成功！");
                    API.APIResult<OrderBean> orderResult = result;
                    mOrderId = orderResult.data.getId();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", mOrderId);
                    bundle.putFloat("orderAmount", allMoney);
                    bundle.putBoolean("isRenewal", false);
                    mainActivity.startFragment(new PayFragment(), bundle);
                }
            }, new DownUtils.OnDownFail() {
                @Override
                public void downFail(API.APIResult result) {
                    // Unlike the renewal branch, a failed new order is only shown in a toast and
                    // not logged.
                    ToastUtil.showToast("生成订单失败，" + result.message);

                }
            });
        }

    }

    @Override
    public boolean finish() {
        return true;
    }
}
