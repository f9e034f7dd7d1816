/*
 * Flattens several sections into one list, where each section is a header row followed by its
 * items. Headers come from a SeparateHeaderAdapter, and items come from one child ArrayListAdapter
 * indexed across all sections. The ordered map sections drives getCount, getItem, getItemViewType
 * and getView. The separate list mAll drives the SectionIndexer and pinned-header methods, so both
 * must describe the same sections in the same order. Callers add sections, set the child adapter
 * and assign mAll before the list draws.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.PinnedHeaderAFListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 城市俱乐部列表
 * 
 */
public class AreaClubMainAdapter extends AbstractPinnedHeaderAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	/**
	 * Read with a running offset that skips headers, so it must hold every section's items back to
	 * back in section order.
	 */
	private ArrayListAdapter<?> areaClubAdapter;		// Items list adapter
	public final SeparateHeaderAdapter headers;	// Header list adapter
	/**
	 * getItemViewType returns this value for header rows and 1 for item rows.
	 */
	public static final int TYPE_SECTION_HEADER = 0;
	
	/**
	 * Filled from mAll on the first getSections call, then reused.
	 */
	private String[] mSections;
	
	/**
	 * Title and item-count pairs that must match the sections map; must be non-null before any
	 * section lookup.
	 */
	public ArrayList<Pair<String, Integer>> mAll;// 整个列表的信息
	
	/**
	 * Section title mapped to its item count; insertion order sets display order.
	 */
	public final Map<String, Integer> sections = new LinkedHashMap<String, Integer>();
	
	public int selectItem;
	
	public AreaClubMainAdapter(Context c)
	{
		// Throws ClassCastException unless c is an Activity.
		headers = new SeparateHeaderAdapter((Activity)c);
	}
	
	
	/**
	 * The second argument is stored as the section's item count. Adding an existing name again
	 * replaces its count in its original slot, but still calls headers.add once more.
	 */
	public void addSection(String section, int headerPosition) {
		headers.add(section);
		sections.put(section, headerPosition);
	}
	
	/**
	 * Replaces any earlier child adapter; one must be set before getItem or getView reaches an
	 * item row.
	 */
	public void addChildAdatper(ArrayListAdapter<?> adapter)
	{
		areaClubAdapter = adapter;
	}
	
	/**
	 * Walks the sections, subtracting each section's header plus items from position. With
	 * {A:2,B:3}, position 4 skips A (3 rows), leaving 1 inside B, which maps to child index
	 * 2+1-1=2, the first B item. Position 3 returns the title "B". Past the end the result is
	 * null.
	 */
	public Object getItem(int position)
	{
		Object result = null;
		int itemsBefore = 0;			// Number of list items before specified position (inc. headers)
		
		Iterator<String> it = sections.keySet().iterator();
		while(it.hasNext()){
			Object nextKey = it.next();
			
			int itemCount = sections.get(nextKey);
			// Total items in this section (header + items)
			int totalCountInclusiveHeader = itemCount + 1;
			
			if(position == 0) {
				// Header
				result = nextKey;
				break;
			} else if(position < totalCountInclusiveHeader) {
				// Item
				result = areaClubAdapter.getItem(itemsBefore + position -1);
				break;
			} else {
				// Check next section
				position -= totalCountInclusiveHeader;
				// Only the item count is added, because the child adapter holds no header rows.
				itemsBefore += totalCountInclusiveHeader - 1;
			}
		}
		return result;
	}
	
	/**
	 * 给定元素的坐标得到位于第几项
	 * 
	 * @param position
	 * @return
	 */
	public int getItemIndex(int position) {
		// Subtracts whole sections until position falls inside one, then returns the offset there:
		// 0 for the header, 1 and up for items. With {A:2,B:3}, position 4 gives 1. Past the end
		// it returns 0.
		Iterator<String> it = sections.keySet().iterator();
		while (it.hasNext()) {
			Object nextKey = it.next();
			int itemCount = sections.get(nextKey);
            int totalCountInclusiveHeader = itemCount + 1;
			 if(position == 0 ||
					 position < totalCountInclusiveHeader) {
				 return position;
            } else {
                    // Check next section
                    position -= totalCountInclusiveHeader;
            }
		}
		return 0;
	}

	/**
	 * Each section adds its items plus one header: {A:2,B:3} gives 3+4=7.
	 */
	public int getCount() {
		int total = 0;
		
		 Iterator<Integer> it = sections.values().iterator();
		    while(it.hasNext()){
		           int next = it.next();
		           total += next+1;
		    }
		return total;
	}

	/**
	 * Headers and items are separate types, so the list only hands a recycled view back to a row
	 * of the same kind.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Gives 0 for header rows, 1 for items and -1 past the last row.
	 */
	public int getItemViewType(int position) {
		int current = 1;
        Iterator<String> it = sections.keySet().iterator();
        while(it.hasNext()){
                Object nextKey = it.next();
                int itemCount = sections.get(nextKey);
                // Total items in this section (header + items)
                int totalCountInclusiveHeader = itemCount + 1;
                if(position == 0) {
                	return 0;
                } else if(position < totalCountInclusiveHeader) {
                	
                	return 1;
                } else {
                        // Check next section
                	current += itemCount;
                    position -= totalCountInclusiveHeader;
                }
        }
        return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Header rows report disabled, so taps on them don't select anything.
	 */
	@Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

	/**
	 * Same walk as getItem. headersBefore counts the skipped sections, so the header adapter gets
	 * the section index. convertView goes to whichever adapter builds the row, and the view types
	 * keep headers and items from trading views. Returns null past the end.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemsBefore = 0;			// Number of list items before specified position (inc. headers)
		int headersBefore = 0;			// Number of headers before specified position
		
		Iterator<String> it = sections.keySet().iterator();
        while(it.hasNext()) {
                Object nextKey = it.next();
                int itemCount = sections.get(nextKey);
                // Total items in this section (header + items)
                int totalCountInclusiveHeader = itemCount + 1;
                
                if(position == 0) {
                        // Header
                        return this.headers.getView(headersBefore, convertView, parent);
                } else if(position < totalCountInclusiveHeader) {
                        // Item
                        return areaClubAdapter.getView(itemsBefore + position -1, convertView, parent);
                } else {
                        // Check next section
                        position -= totalCountInclusiveHeader;
                        headersBefore++;
                        itemsBefore += totalCountInclusiveHeader - 1;
                }
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets the pinned TextView to the title, from getSections, of the section containing position.
	 */
	@Override
	public void configurePinnedHeader(View view, int position, int alpha) {
		TextView header = (TextView) view;
        Object first = getSections()[getSectionForPosition(position)];
        header.setText((CharSequence) first);
	}

	/**
	 * Uses mAll's counts: each section adds its items and one header row. For mAll {(A,2),(B,3)},
	 * section 1 starts at row 3. Out-of-range sections are clamped,
	 * and mAll must not be null.
	 */
	public int getPositionForSection(int section) {
		if (section < 0) section = 0;
        if (section >= mAll.size()) {
                section = mAll.size() - 1;
        }
        int c = 0;
        for (int i = 0; i < mAll.size(); i++) {
                if (section == i) {
                        return c;
                }
                c += mAll.get(i).second + 1;
        }
        // Reached only with an empty mAll: the clamp leaves section at -1 and the loop never runs.
        return 0;
	}

	/**
	 * With mAll {(A,2),(B,3)}, position 4 is not below A's count 2, so each section spans count+1
	 * rows: A covers 0-2, and B covers 3-6, which holds 4, so 1 is returned. Positions past the
	 * last row return -1.
	 */
	public int getSectionForPosition(int position) {
		int c = 0;
                for (int i = 0; i < mAll.size(); i++) {
                        Pair<String , Integer> next = mAll.get(i);
                        int count = 0;
                        if(position < mAll.get(0).second) {
                        	count = next.second;
                        } else {
                        	count = next.second + 1;
                        }
                        
                        if(position >= c && position < c + count) {
                        	return i;
                        }
                        
                        c += count;
                }
                return -1;
	}

	public Object[] getSections() {
		// Built once, so changes to mAll after the first call are not reflected.
		if (mSections == null) {
			int size = mAll.size();
	        mSections = new String[size];
	        for (int i = 0; i < size; i++) {
	                mSections[i] = mAll.get(i).first;
	        }
	        
			return mSections;
		} else {
			return mSections;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Only a PinnedHeaderAFListView gets the first visible row to reposition its header; other
	 * lists are ignored.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view instanceof PinnedHeaderAFListView) {
           ((PinnedHeaderAFListView)view).configureHeaderView(firstVisibleItem);
		}
	}
}
