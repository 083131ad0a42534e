/*
 * Public fields holding one list row's text views and its button, with no behavior of its own.
 */
package com.zalnolia.todayprice.view;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolder {

		public TextView products;//产品名称
		public TextView remaind;//余量
		public TextView date;//当前添加时间日期
		public Button mBtn;//加载更多
}
