/*
 * Shows one price quote in detail. onGetBundle reads the quote id, initFState reads the user id,
 * and initData requests the quote with both when the id is set; the reply fills each text view
 * through setDateToTv. The supplier's mobile number is kept so tapping the contact field starts a
 * phone call.
 */
package com.zalnolia.todayprice.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 报价内容
 */
public class PriceContentFragment extends BaseFragment {
    private MainActivity mainActivity;
    /**
     * -1 when the bundle lacks "priceItemid"; initData then makes no request and the fields keep
     * their layout text.
     */
    private int priceItemId;//报价id
    private int userId;
    /**
     * Last successful reply; setDateToTv reads the quote and its member from it.
     */
    private API.APIResult<PriceBean> contentResult;
    /**
     * Null until a reply arrives, so tapping the contact field does nothing before that.
     */
    private String strMobile;

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    //商品名称
    @ViewInject(R.id.product_name)
    private TextView productName;
    //价格
    @ViewInject(R.id.product_price)
    private TextView productPrice;
    //数量
    @ViewInject(R.id.product_count)
    private TextView productCount;
    //地点
    @ViewInject(R.id.product_location)
    private TextView productLocation;
    //发布日期
    @ViewInject(R.id.product_release_date)
    private TextView productReleaseDate;
    //有效期
    @ViewInject(R.id.product_eff_date)
    private TextView productEffDate;
    //供应商名称
    @ViewInject(R.id.product_company)
    private TextView productCompany;
    //供应商联系电话
    @ViewInject(R.id.product_contact)
    private TextView productContact;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_price_content, container, false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        priceItemId = bundle.getInt("priceItemid", -1);
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        tvBack.setVisibility(View.VISIBLE);
        title.setText("报价详情");
        userId = BaseApplication.getInt("USER_ID");
    }

    @Override
    protected void initData() {
        if (priceItemId != -1) {
            DownUtils.downData(new DownUtils.OnDownLoad() {
                @Override
                public API.APIResult downLoading() {
                    // Uses the userId read in initFState together with the quote id.
                    return API.getPriceItem(userId, priceItemId);
                }
            }, new DownUtils.OnDownCompelet() {
                @Override
                public void downSucc(API.APIResult data) {
                    contentResult = data;
                    setDateToTv();
                }
            }, new DownUtils.OnDownFail() {
                @Override
                public void downFail(API.APIResult data) {
                    // On failure only a toast is shown; the fields keep their layout text.
                    ToastUtil.showToast("获取数据失败！");
                }
            });
        }
    }

    private void setDateToTv() {
        productName.setText(contentResult.data.getProduct_Name());
        // Float.toString shows whole numbers with a decimal part, e.g. 3 becomes "3.0" and 12.5
        // stays "12.5".
        productPrice.setText(Float.toString(contentResult.data.getPrice()));
        productCount.setText(Float.toString(contentResult.data.getQuantity()));
        productLocation.setText(contentResult.data.getArea_Name());
        // Release and expiry dates are shown in the same short date format.
        productReleaseDate.setText(DateUtils.dateFormatString(contentResult.data.getReleaseDate(), DateUtils.ShortFormat));
        productEffDate.setText(DateUtils.dateFormatString(contentResult.data.getExpirationDate(),DateUtils.ShortFormat));
        productCompany.setText(contentResult.data.getMember().getCompanyName());
        productContact.setText(contentResult.data.getMember().getMobile());
        // Kept apart from the text view so the click listener dials the value from the reply.
        strMobile = contentResult.data.getMember().getMobile();
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goBack();
            }
        });
        productContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(strMobile)) {
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // on Android needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strMobile));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean finish() {
        return true;
    }
}
