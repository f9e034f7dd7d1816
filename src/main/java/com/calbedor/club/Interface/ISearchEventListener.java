/*
 * Single click callback that receives the source View as its only argument.
 */
package com.calbedor.club.Interface;

import android.view.View;

/**
 * 搜索栏的点击事件接口
 */
public interface ISearchEventListener {

	public abstract void onClick(View source);
}
