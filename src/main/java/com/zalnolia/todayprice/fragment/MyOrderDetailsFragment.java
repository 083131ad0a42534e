package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Loads one order by the id in the bundle key "ORDER_DETAILS" and shows its number, paid state,
 * pay time, period, price, item names and start and end dates. initFState sets up the header and
 * captures MainActivity for the back button. initData requests API.getOrderDetails and hands the
 * result's data to setDataToTv. A failed request shows a toast and logs the server message.
 */
public class MyOrderDetailsFragment extends BaseFragment {

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView tvTitle;
    @ViewInject(R.id.order_details_id)
    private TextView tvOrderId;
    @ViewInject(R.id.order_details_state)
    private TextView tvOrderState;
    @ViewInject(R.id.order_details_paytime)
    private TextView tvOrderPayTime;
    @ViewInject(R.id.order_details_year)
    private TextView tvOrderYears;
    @ViewInject(R.id.order_details_amount)
    private TextView tvOrderAmount;
    @ViewInject(R.id.order_details_item)
    private TextView tvOrderItems;
    @ViewInject(R.id.order_details_startdate)
    private TextView tvOrderStartDate;
    @ViewInject(R.id.order_details_enddate)
    private TextView tvOrderEndDate;

    /**
     * 0 when no bundle or key is supplied, since Bundle.getInt defaults to 0.
     */
    private int orderId;
    private MainActivity mainActivity;
    private API.APIResult<OrderBean> orderDetails;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_myorder_details, container, false);
        x.view().inject(this, view);
        initListener();

        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);

        if (bundle != null) {
            orderId = bundle.getInt("ORDER_DETAILS");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();

        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText("订单详情");
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initData() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getOrderDetails(orderId);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                orderDetails = result;
                // A successful response without data leaves every field empty.
                if (orderDetails.data != null) {
                    setDataToTv(orderDetails.data);
                    LogUtil.log("---------------------------->" + orderDetails.data.toString());
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                ToastUtil.showToast("数据获取失败！");
                LogUtil.log("myOrderDetailsFragment getData is Fails: " + result.message);
            }
        });
    }

    private void setDataToTv(OrderBean orderDetails) {
        tvOrderId.setText(orderDetails.getNumber());
        if (orderDetails.isPay()) {
            // Opaque green for a paid order and opaque red otherwise, as ARGB values.
            tvOrderState.setTextColor(0xff00ff00);
            tvOrderState.setText("已支付");
        } else {
            tvOrderState.setTextColor(0xffff0000);
            tvOrderState.setText("未支付");
        }
        String name = "";
        for (int i = 0; i < orderDetails.getItems().size(); i++) {
            name = name + orderDetails.getItems().get(i).getCategoryName() + "　";
        }
        tvOrderItems.setText(name);
        // The same pay time appears twice: here in DateUtils.ExchangedFormat and as the start date
        // in ShortFormat.
        tvOrderPayTime.setText(DateUtils.dateFormatString(orderDetails.getPayTime(), DateUtils.ExchangedFormat));
        tvOrderYears.setText(Integer.toString(orderDetails.getPeriod()));
        // Float.toString renders 99.5f as "99.5" and 100f as "100.0".
        tvOrderAmount.setText(Float.toString(orderDetails.getPrice()));

        tvOrderStartDate.setText(DateUtils.dateFormatString(orderDetails.getPayTime(), DateUtils.ShortFormat));
        //结束时间
        tvOrderEndDate.setText(orderDetails.getFeedEndDate());
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mainActivity is assigned in initFState, which this listener depends on.
                mainActivity.goBack();
            }
        });
    }
}
