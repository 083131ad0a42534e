/*
 * Takes an order's id, amount and renewal flag from the bundle and has the user pick exactly one
 * of three payment methods with check boxes. The pay button either opens OffLineResultFragment for
 * offline payment or starts ClientSDKActivity with the method, order id and amount, then waits for
 * its result. A successful result swaps the payment form for the result layout and fetches the
 * user's push alias and tags so the application can register them. The back-home button then
 * either returns and posts BillMangerReinitEvent for a renewal, or goes back or to MainFragment
 * and posts ReInitMyOrderEvent.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.GetPushBean;
import com.zalnolia.todayprice.events.BillMangerReinitEvent;
import com.zalnolia.todayprice.events.MsgTagClickEvent;
import com.zalnolia.todayprice.events.ReInitMyOrderEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.pay_sdk.ClientSDKActivity;
import com.zalnolia.todayprice.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付界面
 */
public class PayFragment extends BaseFragment {
    /**
     * Assigned in initFState; every listener below navigates through it.
     */
    private MainActivity mainActivity;

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;

    //微信选择
    @ViewInject(R.id.wechatCheck)
    private CheckBox wechatCheck;
    @ViewInject(R.id.ePayCheck)
    private CheckBox ePayCheck;
    @ViewInject(R.id.underLineCheck)
    private CheckBox underLineCheck;
    @ViewInject(R.id.pay_btn)
    private Button payBtn;
    @ViewInject(R.id.pay_layout)
    private LinearLayout payLayout;
    @ViewInject(R.id.pay_result_layout)
    private RelativeLayout payResultLayout;

    //返回首页
    @ViewInject(R.id.pay_result_back)
    private Button btnBackHome;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult, so results from
     * other launches are ignored.
     */
    private int mRequestCode = 1;

    private int userId;//用户id
    /**
     * Order id and amount are read from the bundle keys "orderId" and "orderAmount", stay 0
     * without a bundle, and are forwarded unchanged to the payment activity.
     */
    private int mOderId;
    private float orderAmount;

    /**
     * Holds "wx", "alipay", "offline" or null; null means no method is chosen.
     */
    private String payType;
    /**
     * Read from the key "isRenewal"; a missing key gives false. It picks which branch the
     * back-home button takes.
     */
    private boolean isRenewa;
    /**
     * Set by the box listeners; the pay button consults it only after payType is known to be
     * non-empty.
     */
    private boolean isOffline;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        // Injection must come before initListener, because the listeners are attached to the
        // injected views.
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        if (bundle!=null){
            mOderId = bundle.getInt("orderId");
            orderAmount = bundle.getFloat("orderAmount");
            isRenewa = bundle.getBoolean("isRenewal");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setVisibility(View.VISIBLE);
        title.setText("订单支付");
        mainActivity = (MainActivity) getActivity();
        // Cached here so getPushTags can ask for this user's push data after payment.
        userId = BaseApplication.getInt("USER_ID");
    }


    @Override
    protected void initData() {

    }

    /**
     * 添加监听
     */
    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goBack();
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first, so unchecking the offline box, which sets payType
                // to null but leaves isOffline true, still only shows the toast.
                if (TextUtils.isEmpty(payType)) {
                    Toast.makeText(getActivity(), "请选择支付方式！", Toast.LENGTH_SHORT).show();
                } else if (isOffline) {//线下支付
                    mainActivity.startFragment(new OffLineResultFragment(), null);
                } else {
                    Intent intent = new Intent(getActivity(), ClientSDKActivity.class);
                    // The method travels under the extra key "payTye", and the action is set to
                    // the same string.
                    intent.setAction("payTye");
                    intent.putExtra("payTye", payType);
                    intent.putExtra("orderId", mOderId);
                    intent.putExtra("orderAmount",orderAmount);
                    // The outcome comes back through onActivityResult with mRequestCode.
                    startActivityForResult(intent, mRequestCode);
                }
            }
        });
        // The three boxes act as one radio group: checking a box sets all three states so only the
        // touched box stays checked. Calling setChecked on the other boxes fires their listeners
        // too, and the touched box's listener, which finishes last, sets payType.
        wechatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example, switching from offline to WeChat: setCheckState unchecks the offline
                // box, whose listener sets payType to null and isOffline to true; this listener
                // then resumes and sets "wx" and isOffline false.
                if (isChecked) setCheckState(isChecked, false, false);
                // Unchecking a box leaves no method selected.
                payType = isChecked ? "wx" : null;
                isOffline = false;
            }
        });
        ePayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) setCheckState(false, isChecked, false);
                payType = isChecked ? "alipay" : null;
                isOffline = false;
            }
        });
        underLineCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) setCheckState(false, false, isChecked);
                payType = isChecked ? "offline" : null;
                // isOffline becomes true even on uncheck; that is harmless because payType is null
                // then.
                isOffline = true;
            }
        });

        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A renewal only returns to the previous screen and tells the bill manager to
                // reload.
                if (isRenewa) {//续订成功
                    mainActivity.goBack();
                    EventBus.getDefault().post(new BillMangerReinitEvent(true));
                }else {
                    // When payment was reached from a message, the form is restored before going
                    // back and MsgTagClickEvent(1) is posted; otherwise a new MainFragment is
                    // started.
                    if (BaseApplication.getBoolean("isFromMessage")) {
                        payResultLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new MsgTagClickEvent(1));
                        mainActivity.goBack();
                    } else {
                        mainActivity.startFragment(new MainFragment(), null);
                    }
                    // Both non-renewal branches ask the order list to reload.
                    EventBus.getDefault().post(new ReInitMyOrderEvent(true));
                }
            }
        });
    }

    /**
     * 设置CheckBox状态
     */
    private void setCheckState(boolean w, boolean a, boolean o) {
        wechatCheck.setChecked(w);
        ePayCheck.setChecked(a);
        underLineCheck.setChecked(o);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the matching request code and RESULT_OK; a missing "success" extra counts as
        // failure and leaves the payment form shown.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("success", false)) {
                payResultLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                // Push tags are fetched only after a payment reported as successful.
                getPushTags();
            }
        }
    }

    /**
     * 获取tag与alias
     */
    private void getPushTags() {
        // downLoading builds the request with the cached userId and downSucc receives the reply;
        // downFail is empty, so a failed lookup changes nothing on screen.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getPushBeanAPIResult(userId);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult data) {
                API.APIResult<GetPushBean> myResult = data;
                // A reply without data skips registration.
                if (myResult.data != null) {
                    // The activity kept in initFState still gives the application when the
                    // fragment is detached by the time the reply arrives.
                    BaseApplication application = (BaseApplication) mainActivity.getApplication();
                    String alias = myResult.data.getPlusAlias();
                    application.registerAliasAndTags(alias,myResult.data.getPlusTags());
                    LogUtil.log("----------------payFragment getPushTags："+myResult.data.toString());
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult data) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean finish() {
        return true;
    }
}
