package com.calbedor.club.CommCtrls;

/**
 * 以数组为数据的滚轮适配器。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}

	public int getMaximumLength() {
		int max = 0;
		for (T item : items)
			max = Math.max(max, item.toString().length());
		return max;
	}
}
