/*
 * Renders one saved draft as a list row. The row is built from the draft_list_item_view layout,
 * where onFinishInflate caches its child views. getView inflates a new row or reuses a recycled
 * one through its ViewHolder tag, then calls bindDraft on that row. bindDraft picks icons and text
 * colour from the draft type and BaseActivity.themeMode, and shortens the title and timestamp for
 * display.
 */
package com.calbedor.club.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.model.DraftsEntity;
import com.calbedor.club.util.ServerClock;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DraftListItemView extends RelativeLayout implements ItemRenderer{
	/**
	 * Stored as the row's tag, so a recycled view passed back to getView leads straight to the row
	 * to bind.
	 */
	static class ViewHolder{
		DraftListItemView itemView;
	}
	private ImageView mRightButton;
	private ImageView mTypeTip;
	private TextView mContent;
	private TextView mTitle;
	private TextView mDate;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public DraftListItemView(Context context) {
		super(context);
		init(context);
	}

	public DraftListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DraftListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
	}
	
	/**
	 * The lookups need the layout's children, so a row made only by a constructor keeps these
	 * fields null and bindDraft would throw.
	 */
	@Override
	protected void onFinishInflate() {
		mRightButton = (ImageView)findViewById(R.id.right_button);
		mTypeTip = (ImageView)findViewById(R.id.type_tip);
		
		mContent = (TextView)findViewById(R.id.content);
		mTitle = (TextView)findViewById(R.id.title);
		mDate = (TextView)findViewById(R.id.date);
	}
	
	private void bindDraft(DraftsEntity draftItem){
		boolean isRelay;
		int fash;
		// Type 1 is a reply (RoughDraftDb); any other value is shown as a topic.
		isRelay = draftItem.getType() == 1;
		fash = BaseActivity.themeMode;
		// A themeMode of 0 selects the plain drawables and any other value the _night ones, here
		// and in the next line.
		mRightButton.setImageResource(isRelay?(fash==0?R.drawable.resend_replay:R.drawable.resend_replay_night):(fash==0?R.drawable.resend_topic:R.drawable.resend_topic_night));
		mTypeTip.setImageResource(isRelay?(fash==0?R.drawable.replay_type:R.drawable.replay_type_night):(fash==0?R.drawable.topic_type:R.drawable.topic_type_night));
		// Replies show their whole content; topics are capped at two lines.
		mContent.setMaxLines(isRelay?Integer.MAX_VALUE:2);
		mContent.setText(TextUtils.isEmpty(draftItem.getContent())?"暂无内容":draftItem.getContent());
		mContent.setTextColor(mContext.getResources().getColor(fash==0?R.color.black:R.color.color_999999));
		mTitle.setText(TextUtils.isEmpty(draftItem.getTitle())?
				"暂无标题":truncateTitle(draftItem.getTitle())
				);
		mDate.setText(
				formatDate(draftItem.getTime())
				);
	}
	
	/**
	 * Keeps at most the first 15 characters and always adds the brackets and an ellipsis, even
	 * when nothing was cut: a 20-character title yields its first 15 characters plus three added
	 * ones, and "Hi" becomes "《Hi…》".
	 */
	private String truncateTitle(String title){
		StringBuilder strBuilder = new StringBuilder(title);
		if(strBuilder.length() > 15){
			strBuilder.delete(15, strBuilder.length());
		}
		strBuilder.insert(0, "\u300A");
		//"《...》"
		return strBuilder.append("\u2026\u300B").toString();
	}
	
	// Today: time only; this year: month and day; otherwise the full date
	private String formatDate(String text){
		// Only the date part of server time is compared, so text must be a date, a space, then a
		// time, or the indexing below throws.
		String[] dates = ServerClock.getCurrentTime().split(" ");
		String[] values = text.split(" ");
		if(text.contains(dates[0])){
			return values[1];
		}else if(text.contains(dates[0].substring(0,4))){
			// Dropping the first five characters removes the year and its dash, leaving month and
			// day.
			return values[0].substring(5, values[0].length());
		}
		return values[0];
	}

	@Override
	public <T> View getView(T itemData, View recyclerView, ViewGroup parent) {
		DraftListItemView itemView = null;
		ViewHolder holder;
		if (recyclerView == null) {
			itemView = (DraftListItemView) mInflater.inflate(R.layout.draft_list_item_view, null);
			holder = new ViewHolder();
			holder.itemView = (DraftListItemView) itemView;
			itemView.setTag(holder);
			recyclerView = itemView;
		} else {
			holder = (ViewHolder) recyclerView.getTag();
		}
		holder.itemView.bindDraft((DraftsEntity) itemData);
		
		return recyclerView;
	}


	
}
