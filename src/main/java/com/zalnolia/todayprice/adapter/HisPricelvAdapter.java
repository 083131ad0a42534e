/*
 * Binds price records to rows: a buy or sell icon, product name, area, price, release date,
 * quantity and company name. A null record leaves the row untouched.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.utils.DateUtils;

public class HisPricelvAdapter extends AbsBaseAdapter<PriceBean>{
		
    public HisPricelvAdapter(Context context,int resid) {
		super(context,resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder, PriceBean data, int position) {
		if (data != null) {
			// Only type 1 gets the buy icon. Every other value, 0 included, gets the sell icon.
			if (data.getType()== 1 ) {
				((ImageView) viewHolder.getView(R.id.item_price_icon)).setImageResource(R.drawable.buy_type_icon);
			}else{
				((ImageView) viewHolder.getView(R.id.item_price_icon)).setImageResource(R.drawable.sell_type_icon);
			}
			TextView priceName = (TextView) viewHolder.getView(R.id.item_price_name);
			priceName.setText(data.getProduct_Name());
			TextView priceLocation = (TextView) viewHolder.getView(R.id.item_price_location);
			priceLocation.setText(data.getArea_Name());
			TextView pricePrice = (TextView) viewHolder.getView(R.id.item_price_price);
			// Price and quantity use Float.toString, so 3.5 shows as "3.5" and 100 as "100.0".
			pricePrice.setText(Float.toString(data.getPrice()));
			TextView priceTime = (TextView) viewHolder.getView(R.id.item_price_time);
			priceTime.setText(DateUtils.dateFormatString(data.getReleaseDate(),DateUtils.ShortFormat));
			TextView priceAmount = (TextView) viewHolder.getView(R.id.item_price_amout);
			priceAmount.setText(Float.toString(data.getQuantity()));
			TextView pricePerson = (TextView) viewHolder.getView(R.id.item_price_person);
			pricePerson.setText(data.getMember_CompanyName());
			
		}
	}
}
