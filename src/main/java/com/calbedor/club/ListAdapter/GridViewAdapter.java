/*
 * Draws SelectionGroup names in a grid from mList. Only the text color marks the item at
 * onSelected, with no underline.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.SelectionGroup;

public class GridViewAdapter extends ArrayListAdapter<SelectionGroup> {
    public String key;
    int temp = 0;
    public int onSelected = 0;

    public GridViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        SelectionGroup item = mList.get(position);
        if (row == null) {
            row = mContext.getLayoutInflater().inflate(R.layout.category_grid_item, null);
            holder = new ViewHolder();
            holder.name = ((TextView) row.findViewById(R.id.textView1));
            // Keeps the default text color from inflation so that unselected rows can be reset to
            // it.
            color = holder.name.getTextColors().getDefaultColor();
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.name.setText(item.GroupName);
        // The else branch undoes a highlight left on a recycled row.
        if (onSelected == position) {
            holder.name.setTextColor(mContext.getResources().getColor(
                    R.color.bluecoco));
        } else {
            holder.name.setTextColor(color);
        }
        return row;
    }

    int colorindex = 0;
    private int color;

    static class ViewHolder {
        TextView name;
    }

}
