/*
 * Draws a strip of SelectionGroup names from mList and highlights the item at onSelected. The
 * highlight uses the bluecoco color and makes the select_line image visible.
 */
package com.calbedor.club.ListAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.R;
import com.calbedor.club.model.SelectionGroup;

public class GategoryGalleryAdatper extends ArrayListAdapter<SelectionGroup> {
    public String key;
    int temp = 0;
    /**
     * The index of the highlighted item. A new value appears only when rows are rebound through
     * getView.
     */
    public int onSelected = 0;

    public GategoryGalleryAdatper(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        SelectionGroup item = mList.get(position);
        if (row == null) {
            row = mContext.getLayoutInflater().inflate(R.layout.category_gallery_item, null);
            holder = new ViewHolder();
            holder.name = ((TextView) row.findViewById(R.id.textView1));
            holder.line = (ImageView) row.findViewById(R.id.select_line);
            holder.galleryFrame = (RelativeLayout) row.findViewById(R.id.galleryFrame);
            // Saves the layout's default text color from a newly inflated row into the shared
            // color field. Unselected rows are reset to it, which undoes a highlight left on a
            // recycled row.
            color = holder.name.getTextColors().getDefaultColor();
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.name.setText(item.GroupName);
        // Both branches set the text color and line visibility, so a recycled row never keeps
        // another row's highlight.
        if (onSelected == position) {
            holder.name.setTextColor(mContext.getResources().getColor(
                    R.color.bluecoco));
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.name.setTextColor(color);
            holder.line.setVisibility(View.GONE);
        }
        return row;
    }

    int colorindex = 0;
    private int color;

    static class ViewHolder {
        TextView name;
        ImageView line;
        RelativeLayout galleryFrame;
    }

}
