/*
 * The source is generic in its list view type, so each list widget can pass itself to its source's
 * callbacks.
 */
package com.calbedor.club.data;

/**
 * What a list view of the other version pages through, called on the list's worker thread:
 * loadMore fetches the page after the shown ones, refresh the first page again.
 */
public interface ListDataSource<V> {

	void loadMore(V listView);

	void refresh(V listView);
}
