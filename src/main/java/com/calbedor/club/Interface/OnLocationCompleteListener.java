package com.calbedor.club.Interface;

import com.calbedor.club.Service.LocationAsync;

/**
 * 定位完成事件
 * 
 */
public interface OnLocationCompleteListener {

	/**
	 * 定位完成后调用该方法
	 * @param provider 定位方式
	 * @param location
	 */
	void onLocationComplete(LocationAsync provider, Object location);
	
}
