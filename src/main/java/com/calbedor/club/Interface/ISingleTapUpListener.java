package com.calbedor.club.Interface;

/**
 * AFListView单击监听事件
 * 
 */
public interface ISingleTapUpListener {

	/**
	 * 点击某条Item时触发
	 * 
	 * @param position
	 *            选中项的坐标
	 */
	void OnListItemClickListener(int position);
}
