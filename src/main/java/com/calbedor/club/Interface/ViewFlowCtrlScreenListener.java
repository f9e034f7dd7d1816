/*
 * Move callback that receives the target View as its only argument.
 */
package com.calbedor.club.Interface;

import android.view.View;

public interface ViewFlowCtrlScreenListener {

	public void onMove(View target);
}
