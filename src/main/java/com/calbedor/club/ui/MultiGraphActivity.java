/*
 * Lets the user pick up to eight local photos, first choosing an album and then photos within it.
 * A two-page pager holds the album list and the photo grid. Tapping an album copies its photos
 * into the shared photos list and slides to the grid. The selection callback keeps selectedPaths,
 * selectedViews and the bottom strip of thumbnails in step. The OK button returns the chosen paths
 * with RESULT_OK. Back on the album page returns RESULT_CANCELED carrying the single path received
 * in the extras; back on the photo page returns to the albums.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.HackyViewPager;
import com.calbedor.club.Service.MyApplication;
import com.calbedor.club.R;
import com.calbedor.club.adapter.AlbumAdapter;
import com.calbedor.club.adapter.PagerViewAdapter;
import com.calbedor.club.adapter.PhotoAdapter;
import com.calbedor.club.model.Album;
import com.calbedor.club.model.Photo;
import com.calbedor.club.util.AlbumManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 多图选择界面
 * 
 */
public class MultiGraphActivity extends Activity {
	private LinearLayout titleLayout;
	private ImageButton titleBack;
	private TextView titleText;

	private LinearLayout bottomLayout;
	HorizontalScrollView selectedScroll;
	LinearLayout selectedImageLayout;
	Button okButton;

	private View albumPage;
	private ListView albumList;
	private AlbumAdapter albumAdapter;

	private View photoPage;
	private GridView photoGrid;
	PhotoAdapter photoAdapter;
	Context context;
	private LayoutInflater inflater;

	private AlbumManager albumManager;
	private DisplayImageOptions albumOptions;
	DisplayImageOptions photoOptions;

	HackyViewPager viewPager;
	private List<View> pageViews;
	private PagerViewAdapter pageAdapter;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Stays -1 until an album is tapped; onPageSelected checks it before reading an album name.
	 */
	int selectedAlbum = -1;
	/**
	 * Tracks the visible pager page so back handling knows whether to leave the screen or go back
	 * to the albums.
	 */
	int currentPage = 0;
	private final int PAGE_ALBUM = 0;
	private final int PAGE_PHOTO = 1;
	/**
	 * Taken from the EXTRA_SELECTED_PATH extra and passed back unchanged on cancel.
	 */
	String selectedPath = "";

	/**
	 * The button label and the limit toast write 8 as a literal, so changing this value means
	 * changing those texts too.
	 */
	public static final int MAX_SELECT = 8;
	public static final String EXTRA_SELECTED_PATH = "Multigraph_selected_single_path";
	public static final String EXTRA_SELECTED_PATHS = "Multigraph_selected_paths";
	/**
	 * Maps each selected path to its thumbnail in the bottom strip, so deselecting can remove that
	 * exact view.
	 */
	HashMap<String, ImageView> selectedViews = new HashMap<String, ImageView>();
	public ArrayList<String> selectedPaths = new ArrayList<String>();
	public ArrayList<String> selectedImageUrls = new ArrayList<String>();
	List<Album> albums = new ArrayList<Album>();
	/**
	 * Album clicks refill this list in place with clear and addAll.
	 */
	ArrayList<Photo> photos = new ArrayList<Photo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multigraph_main);

		inflater = LayoutInflater.from(this);
		// context must be set before setupOptions and initAdapters, which both use it.
		context = MultiGraphActivity.this;
		this.setupOptions();
		this.initViews();
		this.initAdapters();
		this.readExtras();
	}

	protected static final String KEY_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String KEY_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;

	protected boolean pauseOnFling = true;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the two image-loader pause flags under these keys.
		outState.putBoolean(KEY_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(KEY_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * 指定图像加载参数，指定两套参数分别作为相册封面和相册中的照片
	 */
	private void setupOptions() {
		MyApplication.init(context);
		albumOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.day_picture_loading_square)
				.showImageForEmptyUri(R.drawable.day_picture_loading_square)
				.showImageOnFail(R.drawable.day_picture_loading_square).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. These options serve the photo
		// grid and the selected thumbnails.
		photoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.day_picture_loading_square)
				.showImageForEmptyUri(R.drawable.day_picture_loading_square)
				.showImageOnFail(R.drawable.day_picture_loading_square).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initViews() {

		viewPager = (HackyViewPager) findViewById(R.id.multigraph_viewpager);

		titleLayout = (LinearLayout) findViewById(R.id.multigraph_llayout_title);
		titleBack = (ImageButton) titleLayout.findViewById(R.id.title_back);
		titleBack.setOnClickListener(backListener);
		titleText = (TextView) titleLayout.findViewById(R.id.title_tv);
		bottomLayout = (LinearLayout) findViewById(R.id.multigraph_llayout_bottom);
		selectedScroll = (HorizontalScrollView) findViewById(R.id.scrollview);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);

		okButton = (Button) bottomLayout.findViewById(R.id.ok_button);
		okButton.setOnClickListener(okListener);

		// Inflated with no parent, because the pager adapter attaches the page views itself.
		albumPage = inflater.inflate(R.layout.multigraph_p1, null);
		albumList = (ListView) albumPage.findViewById(R.id.multigraph_lv_p1);

		photoPage = inflater.inflate(R.layout.multigraph_p2, null);
		photoGrid = (GridView) photoPage.findViewById(R.id.multigraph_gv_p2);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		pageViews = new ArrayList<View>();
		pageViews.add(albumPage);
		pageViews.add(photoPage);
		// The list order sets the page indexes: the album page is 0 (PAGE_ALBUM) and the photo
		// page is 1 (PAGE_PHOTO).
		pageAdapter = new PagerViewAdapter(pageViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * 
	 * 初始化相册表，相关配置 加载相册
	 * 
	 */
	private void initAdapters() {
		albumManager = AlbumManager.getInstance();
		albumManager.init(getApplicationContext());
		albums.clear();
		// The list from getAlbums replaces the cleared one, and it is this new list that the album
		// adapter receives.
		albums = albumManager.getAlbums(true);
		albumAdapter = new AlbumAdapter((Activity) context, albums, imageLoader, albumOptions);
		albumList.setAdapter(albumAdapter);
		albumList.setOnItemClickListener(albumClickListener);

		photoAdapter = new PhotoAdapter((Activity) context, photos, imageLoader, photoOptions);
		// With these flags, image loading pauses during a fling but not during a touch scroll.
		photoGrid.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll,
				pauseOnFling));
		photoGrid.setAdapter(photoAdapter);
		photoAdapter.setPhotoSelectCallback(photoSelectListener);
	}

	PhotoAdapter.PhotoSelectCallback photoSelectListener = new AlbumSelectCallback(this);

	private void readExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			selectedPath = bundle.getString(EXTRA_SELECTED_PATH);
		}
	}

	AdapterView.OnItemClickListener albumClickListener = new AlbumItemClickListener(this);

	View.OnClickListener backListener = new BackClickListener(this);

	View.OnClickListener okListener = new OkClickListener(this);

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			switch (currentPage) {
			case PAGE_ALBUM:
				titleText.setText("我的相册");
				break;
			case PAGE_PHOTO:
				// Sets the album name as the title only once an album has been tapped; otherwise
				// the previous title stays.
				if (selectedAlbum != -1)
					titleText.setText(albums.get(selectedAlbum).name);
				break;
			}
		}
	}

	/**
	 * 
	 * 精简大部分照片地址
	 * 
	 * @param photos
	 * @return
	 */
	public List<String> extractPaths(List<Photo> photos) {
		// Returns the paths in the same order as the photos.
		List<String> ret = new ArrayList<String>();
		for (Photo p : photos) {
			ret.add(p.path);
		}

		return ret;
	}

	/**
	 * 根据选中图片的地址所谓其下标
	 * 
	 * @param path
	 * @return
	 */
	public int indexOfPhoto(String path, List<Photo> photos) {
		// Compares paths ignoring case and keeps the last match. For example, paths [a, b, a] with
		// "a" gives 2. With no match it returns 0, which cannot be told apart from a match at
		// index 0.
		int ret = 0;
		for (int i = 0; i < photos.size(); i++) {
			if (path.equalsIgnoreCase(photos.get(i).path)) {
				ret = i;
			}
		}

		return ret;
	}

	/**
	 * 从缓存队列中移除
	 * 
	 * @param path
	 * @return
	 */
	private boolean removeSelected(String path) {
		// Returns false for a path that is not selected, leaving the views and count unchanged.
		if (selectedViews.containsKey(path)) {
			selectedImageLayout.removeView(selectedViews.get(path));
			selectedViews.remove(path);
			selectedPaths.remove(path);
			// The count on the button follows the size of selectedPaths, for example "(3/8)".
			okButton.setText("完成\n(" + selectedPaths.size() + "/8)");
			return true;
		}

		return false;
	}

	public ArrayList<String> getSelectedPaths() {

		// Returns the live list rather than a copy.
		return this.selectedPaths;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentPage) {
			// Leaving from the album page cancels and hands the originally received single path
			// back to the caller.
			case PAGE_ALBUM:
				Intent intent = new Intent(this, NewPublishTabActivity.class);
				intent.putExtra(EXTRA_SELECTED_PATH, selectedPath);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				break;
			case PAGE_PHOTO:
				// Returning true consumes the key, so the back press only moves the pager and the
				// activity stays open.
				viewPager.setCurrentItem(PAGE_ALBUM, true);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 选中或取消一张照片: 最多 MAX_SELECT 张, 选中的缩略图排在底栏 */
	static class AlbumSelectCallback implements PhotoAdapter.PhotoSelectCallback {
		private final MultiGraphActivity activity;

		AlbumSelectCallback(MultiGraphActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPhotoSelect(Photo photo, boolean select) {
			// For a deselect, the result is whether the path was selected before.
			if (!select)
				return activity.removeSelected(photo.path);
			// Once 8 paths are held, a new selection shows a toast and returns false without
			// adding anything.
			if (activity.selectedPaths.size() >= MAX_SELECT) {
				Toast.makeText(activity.context, "最多只能选择8张图片", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Converts 60 dp to pixels; for example, at density 2.0 the thumbnail is 120 px
			// square.
			int size = (int) (60 * activity.getResources().getDisplayMetrics().density);
			ImageView thumb = new ImageView(activity.context);
			thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			activity.imageLoader.displayImage("file://" + photo.path, thumb, activity.photoOptions);
			activity.selectedImageLayout.addView(thumb);
			activity.selectedViews.put(photo.path, thumb);
			activity.selectedPaths.add(photo.path);
			activity.okButton.setText("完成\n(" + activity.selectedPaths.size() + "/8)");
			return true;
		}
	}

	/** 点击相册: 照片页显示它的照片 */
	static class AlbumItemClickListener implements AdapterView.OnItemClickListener {
		private final MultiGraphActivity activity;

		AlbumItemClickListener(MultiGraphActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes albums, so the album list must still match the order the adapter
			// shows.
			activity.selectedAlbum = position;
			activity.photos.clear();
			activity.photos.addAll(activity.albums.get(position).photos);
			activity.photoAdapter.notifyDataSetChanged();
			// Slides to the grid; onPageSelected then sets the album name as the title.
			activity.viewPager.setCurrentItem(activity.PAGE_PHOTO, true);
		}
	}

	/** 标题栏返回: 同返回键 */
	static class BackClickListener implements View.OnClickListener {
		private final MultiGraphActivity activity;

		BackClickListener(MultiGraphActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Sends a synthetic back key-down so the title button and the hardware key share the
			// same logic.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** 完成: 选中照片的路径交回发帖页 */
	static class OkClickListener implements View.OnClickListener {
		private final MultiGraphActivity activity;

		OkClickListener(MultiGraphActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, NewPublishTabActivity.class);
			intent.putStringArrayListExtra(EXTRA_SELECTED_PATHS, activity.getSelectedPaths());
			// The caller receives the ordered paths under EXTRA_SELECTED_PATHS along with
			// RESULT_OK.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
