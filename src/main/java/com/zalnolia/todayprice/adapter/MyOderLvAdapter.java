/*
 * Fills each order row from an OrderBean with its item names, their summed price, the status text,
 * the period and a state label. For unpaid orders the label becomes a tap target that puts the
 * total and the order id into a Bundle and asks the MainActivity given at construction to open a
 * PayFragment with it. Paid orders get a plain green label.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.bean.OrderItem;
import com.zalnolia.todayprice.fragment.PayFragment;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.List;

public class MyOderLvAdapter extends AbsBaseAdapter<OrderBean> {

    /**
     * Used only by the click handler, to open the payment screen.
     */
    private MainActivity mainActivity;
    public MyOderLvAdapter(Context context, MainActivity mainActivity, int resid) {
        super(context, resid);
        this.mainActivity = mainActivity;
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, final OrderBean data, int position) {
        List<OrderItem> items = data.getItems();
        float countMoney = 0;
        String productName = "";
        // Totals and names are built in one pass. Two items priced 10.5 and 20 give 30.5, and each
        // name is followed by a full-width space, so the text ends with one. An empty item list
        // shows 0.0 and an empty name.
        for (int i = 0; i < items.size(); i ++) {
            countMoney += items.get(i).getCategoryPrice();
            productName += items.get(i).getCategoryName() + "　";
        }
        TextView orderName = (TextView) viewHolder.getView(R.id.item_order_name);
        orderName.setText(productName);

        TextView orderMoney = (TextView)viewHolder.getView(R.id.item_oder_money);
        orderMoney.setText(Float.toString(countMoney));

        TextView orderDisc = (TextView)viewHolder.getView(R.id.item_oder_disc);
        orderDisc.setText(data.getStatus_Text());

        TextView orderTime = (TextView)viewHolder.getView(R.id.item_oder_time);
        // The period number gets the 年 suffix, so 2 shows as 2年.
        orderTime.setText(Integer.toString(data.getPeriod()) + "年");

        TextView orderState = (TextView)viewHolder.getView(R.id.item_oder_state);
        if (data.isPay()) {//已经付款
            orderState.setText("已完成");
            orderState.setBackgroundColor(Color.GREEN);
            // A recycled row may still carry the click handler bound for an earlier unpaid order:
            // it is cleared, and a tap goes to the row.
            orderState.setOnClickListener(null);
            orderState.setClickable(false);
        }else {
            orderState.setText("待付款");
            orderState.setBackgroundColor(Color.RED);
            // A final copy is needed because the anonymous listener can't capture countMoney,
            // which the loop reassigns.
            final float finalCountMoney = countMoney;
            // Setting a listener also makes the view clickable again, undoing setClickable(false)
            // left by a paid order bound earlier to this recycled row.
            orderState.setOnClickListener(new View.OnClickListener() {//没有付款，显示待付款，单击发起支付
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putFloat("orderAmount", finalCountMoney);
                    LogUtil.log("myOrderLvAdapter ---------->" + finalCountMoney);
                    bundle.putInt("orderId", data.getId());
                    mainActivity.startFragment(new PayFragment(), bundle);
                    LogUtil.log("----------->myOrder id : " + data.getId());
                }
            });
        }

    }
}
