/*
 * Header row for the message list. It shows a fixed title and a "more" link and lets callers set
 * the date text. Clicking the link posts a MsgTagClickEvent with value 0 on the default EventBus.
 */
package com.zalnolia.todayprice.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseView;
import com.zalnolia.todayprice.events.MsgTagClickEvent;

import org.greenrobot.eventbus.EventBus;

public class MsgLvHeader extends BaseView {

	private TextView name;
	private TextView date;
	private TextView more;

	public MsgLvHeader(Context context) {
		super(context);
	}

	@Override
	protected void initView(int resId) {
		// The three fields are assigned here from the layout given by getResId, so initData,
		// initListener and setCurrentTime need this to have run first.
		super.initView(resId);
		this.name = (TextView) findViewById(R.id.header_name);
		this.date = (TextView) findViewById(R.id.header_date);
		this.more = (TextView) findViewById(R.id.header_more);
	}
	
	@Override
	protected void initData() {
		this.name.setText("今日行情");
		this.more.setText("更多>>");
	}
	
	public void setCurrentTime(String strTime){
		this.date.setText(strTime);
	}
	
	public String getCurrentTime(){
		return this.name.getText().toString();
	}
	
	@Override
	protected int getResId() {
		return R.layout.view_msg_lvheader;
	}


	@Override
	protected void initListener() {
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EventBus.getDefault().post(new MsgTagClickEvent(0));
	}
}
