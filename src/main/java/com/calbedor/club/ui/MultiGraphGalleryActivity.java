package com.calbedor.club.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calbedor.club.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 
 * 大图选择界面
 * 
 */
public class MultiGraphGalleryActivity extends Activity {
    ViewPager pager;
    ArrayList<String> imageUrls = null;
    private int startPosition = 0;
    private int fromType = -1;
    public static final String EXTRA_START = "start";
    public static final String EXTRA_IMAGE_URL = "imageUrl";
    public static final String EXTRA_FROM = "from";
    public static final int FROM_LOCAL = 1;
    public static final int FROM_ONLINE = 2;

    DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail_for_multigraph);

        // Missing extras throw here; the exception is printed and the defaults remain.
        try {
            Bundle args = getIntent().getExtras();
            imageUrls = args.getStringArrayList(EXTRA_IMAGE_URL);
            startPosition = args.getInt(EXTRA_START);
            fromType = args.getInt(EXTRA_FROM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After recreation, the saved page takes priority over the start extra.
        if (savedInstanceState != null) {
            startPosition = savedInstanceState.getInt(KEY_STATE_POSITION);
        }

        // Requests disk caching, a stretched exact scale, RGB_565 bitmaps and a 300 ms fade-in,
        // with a default image for empty or failed loads.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(
                R.drawable.day_public_default_img)
                .showImageOnFail(R.drawable.day_public_default_img).resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new LocalImagePagerAdapter(imageUrls));
        pager.setCurrentItem(startPosition);
    }

    private static final String KEY_STATE_POSITION = "STATE_POSITION";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE_POSITION, pager.getCurrentItem());
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    class LocalImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imageUrls;
        private LayoutInflater inflater;

        LocalImagePagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view returned by instantiateItem, so removing it takes the page
            // out of the pager.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.fragment_image_detail_for_local, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            String path = fromType == FROM_ONLINE ? imageUrls.get(position) : "file://" + imageUrls.get(position);

            imageLoader.displayImage(path, imageView,
                    displayOptions, new ImageLoadListener(this, spinner));

            // Adds the page to the container; the pager matches it back to this view through
            // isViewFromObject.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, so identity by equals is enough.
            return arg0.equals(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Keeps no state of its own; the current page is saved by the activity.
            return null;
        }
    }

    /** 大图加载: 加载中显示进度, 失败时提示 */
    class ImageLoadListener extends SimpleImageLoadingListener {
        private final ProgressBar spinner;

        ImageLoadListener(LocalImagePagerAdapter adapter, ProgressBar spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Shows the spinner while the image loads; it hides again on completion or failure.
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            spinner.setVisibility(View.GONE);
            // The toast uses the outer activity as its context.
            Toast.makeText(MultiGraphGalleryActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            spinner.setVisibility(View.GONE);
        }
    }
}
