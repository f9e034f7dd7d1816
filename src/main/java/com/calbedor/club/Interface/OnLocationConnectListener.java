/*
 * Single callback that hands the listener the LocationAsync instance involved.
 */
package com.calbedor.club.Interface;

import com.calbedor.club.Service.LocationAsync;

/**
 * 连接定位服务成功后调用该事件
 * 
 */
public interface OnLocationConnectListener {

	void onLocationConnect(LocationAsync provider);

}
