/*
 * Move callback that receives two ints, the value i and a size.
 */
package com.calbedor.club.Interface;

public interface ViewFlowCtrlBtnListener {

	public void onMove(int i, int size);
}
