package com.calbedor.club.Interface;

import com.calbedor.club.Service.LocationAsync;

/**
 * 定位错误时调用该事件
 *
 */
public interface OnLocationErrorListener {

	/**
	 * 定位错误时调用该方法
	 * @param provider 定位方式，也可判断该事件是哪个定位方式发生的错误
	 * @param ex 错误详细信息
	 */
	void onLocationError(LocationAsync provider, Exception ex);
	
}
