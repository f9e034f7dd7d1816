/*
 * Keeps one type's favourite rows of HistoryDb in memory and feeds them to a HistoryCheckAdapter a
 * page at a time. Subclasses supply the page layout, the reload trigger and how a record opens.
 * onCreateView must run first, because it creates the db and the adapter that every other method
 * uses. A subclass's refresh calls readRecords and then showPage from zero, and loadMore calls
 * showPage further on. Edit mode lives in MyCollectActivity.editMode, and updateEditMode pulls it
 * into the adapter.
 */
package com.calbedor.club.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calbedor.club.ListAdapter.HistoryCheckAdapter;
import com.calbedor.club.data.ListDataSource;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.ui.MyCollectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of MyCollectActivity: the favourite records of one type of HistoryDb, a page at a time. A
 * tap opens the record; in edit mode it ticks the record, and closing edit mode removes the ticked
 * ones.
 */
public abstract class CollectFragment<V> extends Fragment implements ListDataSource<V>, AdapterView.OnItemClickListener {

	/**
	 * Bound to the looper of the thread that constructs the fragment; showPage posts its adapter
	 * changes here, so they run on that thread whatever thread calls showPage.
	 */
	private final Handler handler = new Handler();
	private final String type;
	private HistoryDb db;
	private HistoryCheckAdapter adapter;
	/**
	 * Snapshot from the last readRecords; showPage only slices it, so it stays empty until a
	 * refresh reads the db.
	 */
	private ArrayList<HistoryEntity> records = new ArrayList<HistoryEntity>();

	CollectFragment(String type) {
		this.type = type;
	}

	/** Inflates the page, gives its list the adapter, this listener and this source, and loads it. */
	abstract View createPage(LayoutInflater inflater, ViewGroup container, HistoryCheckAdapter adapter);

	/** Loads the list again from its first page. */
	abstract void reload();

	/** Opens the record's screen. */
	abstract void open(HistoryEntity record);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		db = new HistoryDb(getActivity());
		adapter = new HistoryCheckAdapter(getActivity());
		return createPage(inflater, container, adapter);
	}

	/** Reads the records again. */
	void readRecords() {
		records = db.Search(type);
	}

	/** Shows up to size records from the from-th on (the first page replaces the list); returns the number of records. */
	int showPage(final int from, int size) {
		// The slice is copied, so the posted runnable does not see later changes to records; with
		// 23 records, from 20 and size 10 the page holds indices 20 to 22.
		final List<HistoryEntity> page = new ArrayList<HistoryEntity>(records.subList(from, Math.min(records.size(), from + size)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A first page replaces the shown list, and any later page is appended to it.
				if (from == 0)
					adapter.mList.clear();
				adapter.mList.addAll(page);
				adapter.notifyDataSetChanged();
			}
		});
		// Returns the full record count, not the page's, so the caller can work out how many pages
		// there are.
		return records.size();
	}

	public void updateEditMode() {
		adapter.isEdit = MyCollectActivity.editMode;
		if (!adapter.isEdit) {
			// Leaving edit mode deletes each ticked id of this type from the db, clears the ticks
			// and reloads, so the list no longer shows the deleted rows.
			for (Object id : adapter.checkList)
				db.delete(id + "", type);
			adapter.checkList.clear();
			reload();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HistoryEntity history = (HistoryEntity) adapter.getItem(position);
		// In edit mode a tap only toggles the tick on the record's id and redraws; it never opens
		// the record.
		if (adapter.isEdit) {
			adapter.toggle(history.getId());
			adapter.notifyDataSetChanged();
			return;
		}
		open(history);
	}
}
