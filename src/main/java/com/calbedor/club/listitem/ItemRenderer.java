package com.calbedor.club.listitem;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the row of one list item for adapter.ItemListAdapter, reusing the recycled row when given.
 */
public interface ItemRenderer {

	<T> View getView(T itemData, View recyclerView, ViewGroup parent);
}
