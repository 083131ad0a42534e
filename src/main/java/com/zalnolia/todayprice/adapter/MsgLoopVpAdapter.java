/*
 * Feeds a looping RollPagerView with bitmaps. setBtmList must be called before the pager asks for
 * pages, because getView and getRealCount both read btmList. Each page is a new full-size,
 * center-cropped ImageView.
 */
package com.zalnolia.todayprice.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.List;

public class MsgLoopVpAdapter extends LoopPagerAdapter {
	private List<Bitmap> btmList;

	public MsgLoopVpAdapter(RollPagerView viewPager) {
		super(viewPager);
	}
	
	/**
	 * Stores the caller's list reference.
	 */
	public void setBtmList(List<Bitmap> btmList) {
		this.btmList = btmList;
	}

	@Override
	public View getView(ViewGroup container, int position) {
		LogUtil.log("-------------->MsgLoopVpAdapter"+btmList.size());
		// A new ImageView is built for each call, and position indexes btmList directly.
		ImageView view = new ImageView(container.getContext());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageBitmap(btmList.get(position));
	    view.setLayoutParams(
	        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
	    );
		return view;
	}

	@Override
	public int getRealCount() {
		return btmList.size();
	}

}
