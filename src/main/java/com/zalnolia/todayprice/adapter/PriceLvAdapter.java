/*
 * Binds each PriceBean to a list row: a buy or sell icon chosen by type, product name, area,
 * price, formatted release date, quantity and company name. A null entry leaves the row untouched.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.utils.DateUtils;

/**
 * 价格Listview 适配器
 */
public class PriceLvAdapter extends AbsBaseAdapter<PriceBean> {
    public PriceLvAdapter(Context context, int resid) {
        super(context, resid);
    }

    @Override
    public void bindDatas(final ViewHolder viewHolder, final PriceBean data, final int position) {
        if (data != null) {
            // Type 1 gets the buy icon and type 2 the sell icon. Any other type leaves the icon a
            // recycled view already had.
            if (data.getType() == 1){
                ((ImageView) viewHolder.getView(R.id.item_price_icon)).setImageResource(R.drawable.buy_type_icon);
            }else if (data.getType() == 2){
                ((ImageView) viewHolder.getView(R.id.item_price_icon)).setImageResource(R.drawable.sell_type_icon);
            }
            TextView priceName = (TextView) viewHolder.getView(R.id.item_price_name);
            priceName.setText(data.getProduct_Name()); //产品名字

            TextView priceLocation = (TextView) viewHolder.getView(R.id.item_price_location);
            priceLocation.setText(data.getArea_Name()); //地点

            TextView pricePrice = (TextView) viewHolder.getView(R.id.item_price_price);
            // Float.toString gives "3.5" for 3.5 and "100.0" for 100, so whole prices always show
            // a trailing .0.
            pricePrice.setText(Float.toString(data.getPrice())); //价格

            TextView priceTime = (TextView) viewHolder.getView(R.id.item_price_time);
            // The release date is rendered with the DateUtils.ShortFormat pattern.
            priceTime.setText(DateUtils.dateFormatString(data.getReleaseDate(), DateUtils.ShortFormat));

            TextView priceAmount = (TextView) viewHolder.getView(R.id.item_price_amout);
            priceAmount.setText(Float.toString(data.getQuantity())); //数量

            TextView pricePerson = (TextView) viewHolder.getView(R.id.item_price_person);
            pricePerson.setText(data.getMember_CompanyName());
        }
    }
}
