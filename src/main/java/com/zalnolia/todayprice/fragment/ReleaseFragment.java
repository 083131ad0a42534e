/*
 * Builds and sends a price offer, a purchase or a sale, for one product in one area over a period
 * of days. initData loads the product and area dictionaries into name arrays, and tapping a field
 * opens a list dialog over one of those arrays. The chosen entry comes back as a ReleaseEvent
 * through EventBus, which stores the matching ID and sets a "chosen" flag. The release button
 * checks price, quantity and the three flags, then sends a ReleaseBean and on success opens
 * ReleaseResultFragment.
 */
package com.zalnolia.todayprice.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.DictBean;
import com.zalnolia.todayprice.bean.ReleaseBean;
import com.zalnolia.todayprice.content.Content;
import com.zalnolia.todayprice.events.ReleaseEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.StringUtils;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:Release
 */
public class ReleaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These flags are set by the ReleaseEvent handler and checked by isFinishInput before anything
     * is sent.
     */
    private boolean isProduct;//选择商品
    private boolean isLocation;
    private boolean isPorid;
    private boolean isType;//买卖类型

    private float queantity;
    private float price;
    private int period;
    private String memo;

    private int productId;// 产品 ID
    private int areaId; //区域id
    private int userId;//用户id

    @ViewInject(R.id.back_tv)
    private TextView backTv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.release_tv_product)
    private TextView releaseName;
    @ViewInject(R.id.release_tv_location)
    private TextView releaseLocation;
    @ViewInject(R.id.release_tv_date)
    private TextView releaseDate;
    @ViewInject(R.id.release_tv_disc)
    private EditText releaseDisc;
    @ViewInject(R.id.release_tv_price)
    private EditText releasePrice;//交易价格
    @ViewInject(R.id.release_tv_quantity)
    private EditText releaseQuantity;//交易数量
    @ViewInject(R.id.release_btn_release)
    private Button releaseBtnRelease;
    @ViewInject(R.id.release_btn_server)
    private Button btnServer;
    @ViewInject(R.id.release_rg_type)
    private RadioGroup releaseRgType;

    private MainActivity mainActivity;
    /**
     * Defaults to 1 (purchase) when the radio group is never touched.
     */
    private int mRelaeseType = 1;//发布类型  1：采购  2：销售
    /**
     * Server dictionaries; the name arrays below share their order, so a list index also picks the
     * entry's ID.
     */
    API.APIResult<List<DictBean>> productList;
    private APIResult<List<DictBean>> areaList;
    /**
     * Both stay null until their dictionary request succeeds.
     */
    private String[] products;
    private String[] areas;
    /**
     * Period choices in days. The selected index maps to its value; index 2 gives "3" and so a
     * period of 3.
     */
    private String[] dates = {"1","2","3","4","5"};//发布时间

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.fragment_release, container, false);
        x.view().inject(this,inflate);
        // Registered here and unregistered in onDestroy, so ReleaseEvents from the list dialogs
        // reach this fragment while it exists.
        EventBus.getDefault().register(this);
        initListener();
        return inflate;
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        userId = BaseApplication.getInt("USER_ID");
        backTv.setVisibility(View.VISIBLE);
       titleTv.setText("发布报价");
    }

    @Override
    protected void initData() {
        initAreaDict();//地区字典
        initProducDict();//商品字典
    }

    //配置字典
    private void initAreaDict() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // Area dictionary, requested with the category "common_options" and type "area".
                return API.getDistList(userId, "common_options", "area", null);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                areaList = result;
                LogUtil.log("Dict ---------->" + areaList.data.toString());
                // Copies names in list order, so areas[i] is the name of areaList.data.get(i). An
                // empty list gives an empty array.
                areas = new String[areaList.data.size()];
                for (int i = 0; i < areaList.data.size(); i++) {
                    areas[i] = areaList.data.get(i).getName();
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("SellFragment 获取数据失败！");
            }
        });
    }


    private void initProducDict() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // Product dictionary, requested with the category "todays_prices" and type
                // "priceproduct".
                return API.getDistList(userId, "todays_prices", "priceproduct", null);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                productList = result;
                LogUtil.log("Dict ---------->" + productList.data.toString());
                products = new String[productList.data.size()];
                for (int i = 0; i < productList.data.size(); i++) {
                    products[i] = productList.data.get(i).getName();
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("SellFragment 获取数据失败！");
            }
        });
    }

    private void initListener(){
        releaseName.setOnClickListener(this);
        releaseLocation.setOnClickListener(this);
        releasePrice.setOnClickListener(this);
        releaseDate.setOnClickListener(this);
        releaseDisc.setOnClickListener(this);


        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goBack();
            }
        });

        releaseBtnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: price, then quantity, then the three selections. Only the
                // first missing item is reported.
                if(TextUtils.isEmpty(StringUtils.getEidtString(releasePrice))
                    ){
                    ToastUtil.showToast("请输入价格！");
                }else if(TextUtils.isEmpty(StringUtils.getEidtString(releaseQuantity))){
                    ToastUtil.showToast("请输入数量！");
                }else{
                    if(!isFinishInput()){
                        return;
                    }

                    //发布
                    price = Float.parseFloat(StringUtils.getEidtString(releasePrice));
                    // Only emptiness is checked before parsing; Float.parseFloat throws
                    // NumberFormatException for text it cannot read as a number.
                    queantity = Float.parseFloat(StringUtils.getEidtString(releaseQuantity));
                    memo = releaseDisc.getText().toString();
                    if(TextUtils.isEmpty(memo)){
                        // An empty description is sent as null, not as an empty string.
                        memo=null;
                    }
                    DownUtils.downData(new DownUtils.OnDownLoad() {
                        @Override
                        public APIResult downLoading() {
                            // Built from the current fields at request time: type, product, area,
                            // price, quantity, period and memo.
                            ReleaseBean
                                    releaseBean = new ReleaseBean(mRelaeseType,productId,areaId,
                                    price,queantity,period,memo
                            );
                            return API.releasePrice(userId,null, releaseBean);
                        }
                    }, new DownUtils.OnDownCompelet() {
                        @Override
                        public void downSucc(APIResult result) {
                            ToastUtil.showToast("发布成功！");
                            mainActivity.startFragment(new ReleaseResultFragment(),null);
                        }
                    }, new DownUtils.OnDownFail() {
                        @Override
                        public void downFail(APIResult result) {
                            ToastUtil.showToast("发布失败！");
                        }
                    });
                }
            }
        });

        releaseRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both options set isType. An ID not listed leaves the type and flag unchanged.
                switch (checkedId){
                    case R.id.release_rb_buy:
                        //产品采购
                        mRelaeseType = 1;
                        isType = true;
                        break;
                    case R.id.release_rb_sale:
                        //产品销售
                        mRelaeseType = 2;
                        isType = true;
                        break;
                }
            }
        });

        btnServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials the number directly, which Android only allows when the app
                // holds the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Content.strMobile));
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(ReleaseEvent event) {
        // The position codes match the ones onClick passes to showListDialog: 0 product, 1 area, 2
        // period. getItem is an index into the list behind that dialog, and it is used to look up
        // the entry's ID.
        switch (event.getPos()){
            case 0:
                releaseName.setText(event.getName());
                // Dictionary IDs are strings and are parsed to int here; one that is not a whole
                // number throws NumberFormatException.
                productId = Integer.parseInt(productList.data.get(event.getItem()).getId());
                isProduct = true;
                break;
            case 1:
                releaseLocation.setText(event.getName());
                areaId = Integer.parseInt(areaList.data.get(event.getItem()).getId());
                isLocation = true;
                break;
            case 2:
                // Adds the day unit to the label; the number itself comes from dates.
                releaseDate.setText(event.getName()+"天");
                period = Integer.parseInt(dates[event.getItem()]);
                isPorid = true;
                break;
        }
    }

    //是否输入完相应的选项
    private boolean isFinishInput(){
        // All three selections are required; the toast does not say which one is missing.
        if(!isProduct || !isPorid || !isLocation){
            ToastUtil.showToast("请选择完相应的选项！");
            return false;
        }
        return true;
    }


    @Override
    public boolean finish() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the product, location and date views open a dialog; other clicks routed here do
        // nothing.
        switch (v.getId()){
            case R.id.release_tv_product:
                //选择商品
                DialogUtils.showListDialog(mainActivity,products,0);
                break;
            case R.id.release_tv_location:
                //选择地点
                DialogUtils.showListDialog(mainActivity,areas,1);
                break;

            case R.id.release_tv_date:
                DialogUtils.showListDialog(mainActivity,dates,2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
