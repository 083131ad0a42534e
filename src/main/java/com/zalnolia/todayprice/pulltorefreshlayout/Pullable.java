package com.zalnolia.todayprice.pulltorefreshlayout;

/**
 * Pullable. 在此接口插入下拉与上拉判断.
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉.
	 * 
	 * @return true 可以下拉, false 不可下拉
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉.
	 * 
	 * @return true 可以上拉, false 不可上拉
	 */
	boolean canPullUp();

}
