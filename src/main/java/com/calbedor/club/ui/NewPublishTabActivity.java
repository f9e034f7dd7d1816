/*
 * Lets the user write and publish either a new club topic or a reply to an existing topic. The
 * text can include emoji and images. A picked or captured image is previewed, saved to the image
 * directory and inserted into the content as a "(SIMAGE:name)" tag drawn as an ImageSpan, and
 * imagePathMap records where each tag's file lives. On publish, PublishTask uploads every tagged
 * image, swaps each tag for an HTML img tag and then sends the topic or reply. When the user
 * leaves with changed text, finish offers to save a draft in RoughDraftDb, and loadDraft rebuilds
 * that draft on the next visit. initViews must run before initData and onResume, because
 * applyTheme and loadDraft use the views it finds.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.Interface.IuploadListener;
import com.calbedor.club.PathProvider;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.db.RoughDraftDb;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.PublishResult;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.model.UserInfo;
import com.calbedor.club.util.Logger;
import com.devspark.appmsg.AppMsg;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Handles clicks on its own buttons, and as IuploadListener accepts a JSON upload result in
 * onUploadFinish.
 */
public class NewPublishTabActivity extends BaseActivity implements
		View.OnClickListener, IuploadListener {

	/**
	 * Gates only the extra Logger call in onActivityResult.
	 */
	private boolean debugEnabled = false;
	/**
	 * The path of the image most recently resolved in onActivityResult or rebuilt by loadDraft;
	 * DeleteImageListener resets it to an empty string.
	 */
	String imagePath="";
	/**
	 * Maps each "(SIMAGE:name)" tag in the content to its local file path. SetImageListener and
	 * loadDraft add entries, loadDraft and a successful publish clear it, and PublishTask looks up
	 * upload paths in a copy of it.
	 */
	HashMap<String,String> imagePathMap = new HashMap<String,String>();

	private ApiClient postService;

	private Intent intent;
	/**
	 * Static, set in onCreate from the display metrics; createImageSpan shrinks inline images to
	 * fit screenWidth - 30 pixels.
	 */
	private static int screenWidth;
	private static final int UNUSED_TWO = 2;
	private File myTempFile;// 照相的原始图片File属性，用来做一些操作和判断
	/**
	 * Kept because a camera started with EXTRA_OUTPUT may return no data intent, so
	 * onActivityResult falls back to this URI.
	 */
	private Uri photoUri;// 照相输出图片的URI
	/**
	 * A result with this code appends the first recognized phrase to the content; every other
	 * request code is handled as an image result.
	 */
	private static final int REQUEST_SPEECH_INPUT = 1234;
	/**
	 * Camera and gallery both request REQUEST_CODE_BASE + offset, so onActivityResult tells them
	 * apart by whether the result carries a data URI, not by the code.
	 */
	private static final int REQUEST_CODE_BASE = 0x7D0; // 2000

	private UserInfo userInfo = null;
	private com.calbedor.club.ListAdapter.FaceGridViewAdapter faceAdapter;
	/**
	 * The club from the "club" extra; when present it supplies clubId and channelCode, and its
	 * name is stored with topic drafts.
	 */
	private ClubEntity fi;
	/**
	 * Non-null switches the page to reply mode: the title is hidden and not required, sendReply is
	 * used, and drafts are keyed by topic id and floor.
	 */
	private TopicEntity topic;// 回复的帖子, 发帖时为null
	GridView faceGrid;
	EditText contentEdit;
	EditText titleEdit;
	Button faceToggleButton;
	Button publishButton;
	private ImageButton backButton;// 返回按钮
	private TextView topicNameLabel;
	private ImageView dividerView;
	private TextView topicNameView;
	private ResizeLayout rootLayout;
	private ScrollView contentScrollView;
	private ImageButton takePictureButton;
	private ImageButton takePhotoButton;
	private LinearLayout topBar;
	private LinearLayout publishBar;
	Dialog imagePreviewDialog;
	ImageView previewImageView;
	Context activityContext;
	private UserDb draftDb;
	/**
	 * Defaults used when no "club" extra arrives; clubId is later passed to Integer.parseInt, so
	 * it must stay numeric.
	 */
	public String channelCode = "o";
	public String clubId = "200058";
	public int pageType = 0;// 类型
	public String spareStringA = "0";
	public String spareStringB = "0";
	public String spareStringC = "";
	int spareIntU;
	int spareIntV;

	int spareIntW;
	/**
	 * Set when an image is inserted from the preview; it only decides which analytics events
	 * onUploadFinish sends.
	 */
	private boolean hasImageAttached = false;
	int imageCounter = 0;
	/**
	 * Read from preferences in loadLoginState on each resume.
	 */
	private boolean isLoggedIn = false;

	/**
	 * Extras are read before the layout is set. clubId is built as getBbsId() + "" so it can
	 * travel as a string task parameter, and the screen width is cached for image scaling.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = this.getIntent();
		fi = (ClubEntity) intent.getSerializableExtra("club");
		topic = (TopicEntity) intent.getSerializableExtra("topic");
		if (fi != null) {
			clubId = fi.getBbsId() + "";
			channelCode = fi.getBbsType();
		}
		this.activityContext = this;
		postService =  SystemFramework.getInstance().getApiClient();

		super.setContentView(com.calbedor.club.R.layout.publish_new);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;

	}

	/**
	 * Finds the views and attaches listeners; the publish button starts disabled until a text
	 * watcher enables it.
	 */
	@Override
	public void initViews() {
		// The UserDb instance is used only by loadLoginState to fetch the user info.
		draftDb = new UserDb(activityContext);

		faceGrid = (GridView) findViewById(com.calbedor.club.R.id.face_icon);
		faceToggleButton = (Button) findViewById(com.calbedor.club.R.id.choose_face);
		publishButton = (Button) findViewById(com.calbedor.club.R.id.btnPublish);
		publishButton.setEnabled(false);

		// 图片
		takePictureButton = (ImageButton) findViewById(com.calbedor.club.R.id.take_picture);
		takePhotoButton = (ImageButton) findViewById(com.calbedor.club.R.id.take_photo);
		// 文字输入
		contentEdit = (EditText) findViewById(com.calbedor.club.R.id.etContent);
		contentEdit.addTextChangedListener(contentWatcher);// 监听内容输入框
		titleEdit = (EditText) findViewById(com.calbedor.club.R.id.etTitle);
		titleEdit.addTextChangedListener(titleWatcher);

		dividerView = (ImageView) findViewById(com.calbedor.club.R.id.mline);
		// 板块名称
		topicNameView = (TextView) findViewById(com.calbedor.club.R.id.mytopicname);

		rootLayout = (ResizeLayout) findViewById(com.calbedor.club.R.id.root_layout);
		topBar = (LinearLayout) findViewById(com.calbedor.club.R.id.top_publish);
		backButton = (ImageButton) findViewById(com.calbedor.club.R.id.btnback);
		topicNameLabel = (TextView) findViewById(com.calbedor.club.R.id.mytopicname);
		contentScrollView = (ScrollView) findViewById(com.calbedor.club.R.id.scrollView);
		publishBar = (LinearLayout) findViewById(com.calbedor.club.R.id.publish_bar);

		// setListeners
		backButton.setOnClickListener(this);
		faceToggleButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		// 表情部分
		faceGrid.setOnItemClickListener(new FaceGridItemListener(this));

		// Shrinking of the root layout, as when the keyboard opens, hides the emoji grid.
		rootLayout.setOnResizeListener(new KeyboardStateListener(this));
	}

	/**
	 * Runs on every resume, so PublishTask reads the auth key of whoever is logged in at that
	 * moment.
	 */
	private void loadLoginState() {
		isLoggedIn = com.calbedor.club.config.PrefsUtil.getBoolean(
				activityContext, "autohomeclub", "isLogin", false);
		userInfo = draftDb.getUserInfo();
	}
	
	/**
	 * Sets backgrounds and text colors for themeMode 0 (day) or 1 (night); any other value leaves
	 * the views as they are.
	 */
	public void applyTheme()
	{
		if(BaseActivity.themeMode==0)
		{
			//day mode
			topBar.setBackgroundDrawable(activityContext.getResources().getDrawable(com.calbedor.club.R.drawable.public_bg_blue_day));
			topicNameLabel.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_FFFFFF));
			backButton.setImageDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.day_public_btn_back));
			publishButton.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_88BDE5));
			
			titleEdit.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_F0F3F5));
			titleEdit.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_000000));
			contentEdit.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_F0F3F5));
			contentEdit.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_000000));
			contentScrollView.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_F0F3F5));
			publishBar.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_EDEDED));
			
			dividerView.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.lv_divider_drawable_f0f0f0));
			publishButton.setTextColor(activityContext.getResources().getColor(com.calbedor.club.R.color.color_CCCCCC));
			
		}else if(BaseActivity.themeMode==1){
			//night mode
			topBar.setBackgroundDrawable(activityContext.getResources().getDrawable(com.calbedor.club.R.drawable.drawable_0A4D80));
			topicNameLabel.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_C8C9CA));
			backButton.setImageDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.night_public_btn_back));
			publishButton.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_CACBCB));
			
			titleEdit.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_262626));
			titleEdit.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_FFFFFF));
			contentEdit.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_262626));
			contentEdit.setTextColor(getResources().getColor(com.calbedor.club.R.color.color_FFFFFF));
			contentScrollView.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_262626));
			publishBar.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.drawable_EDEDED));
			
			dividerView.setBackgroundDrawable(getResources().getDrawable(com.calbedor.club.R.drawable.lv_divider_drawable_f0f0f0_night));
			publishButton.setTextColor(activityContext.getResources().getColor(com.calbedor.club.R.color.color_515151));
		}

		// enable publish button only when the current text allows publishing
		contentWatcher.afterTextChanged(null);
	}

	/**
	 * Binds the emoji adapter, hides the title in reply mode, then loads any draft; setting the
	 * text fires the watchers, which enables publishing.
	 */
	@Override
	public void initData() {
		faceAdapter = new com.calbedor.club.ListAdapter.FaceGridViewAdapter(this);
		faceGrid.setAdapter(faceAdapter);
		faceAdapter.notifyDataSetChanged();

		if (topic != null) {
			titleEdit.setVisibility(View.GONE);
		}
		loadDraft();
	}

	@Override
	public void loadData() throws ApiException {
	}

	@Override
	public void onClick(View v) {

		// Every branch runs inside this catch, so an exception such as getCurrentFocus() returning
		// null when hiding the keyboard is printed and the click is ignored.
		try {

			switch (v.getId()) {

			case com.calbedor.club.R.id.btnback:// 页面上返回按钮的响应
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				overridePendingTransition(com.calbedor.club.R.anim.activity_nomove,
						com.calbedor.club.R.anim.activity_vertical_exit);
				break;

			case com.calbedor.club.R.id.btnPublish:

				// Both fields are stripped first. Content of only whitespace becomes "" and empty
				// content becomes null, and TextUtils.isEmpty rejects both; in reply mode the
				// title is never checked.
				String title = titleEdit.getText().toString();
				String content = contentEdit.getText().toString();
				title = stripWhitespace(title);
				content = stripWhitespace(content);
				if (topic == null && TextUtils.isEmpty(title)) {
					com.calbedor.club.CommCtrls.ToastHelper.show(activityContext,
							"请输入正确的标题", 2);
				} else if (TextUtils.isEmpty(content)) {
					com.calbedor.club.CommCtrls.ToastHelper.show(activityContext,
							"请输入正确的内容", 2);
				} else {
					// The club id comes from the "club" extra; a reply goes to the "topic" extra.
					new PublishTask().execute(new String[] { title, content, clubId });
				}

				break;

			case com.calbedor.club.R.id.take_photo:// 调用系统相机拍照
				// The camera writes its photo to external storage, so it is started only when that
				// storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					openCamera(0);
				} else {
					showToast("没有SD卡");
				}
				break;

			case com.calbedor.club.R.id.take_picture:// 从相册选择图片
				openGallery(0);
				break;

			// Swaps between the emoji grid and the soft keyboard, changing the toggle's background
			// to show which one a second tap brings back.
			case com.calbedor.club.R.id.choose_face:
				if (faceGrid.getVisibility() == View.VISIBLE) {
					faceGrid.setVisibility(View.GONE);
					faceToggleButton.setBackgroundResource(com.calbedor.club.R.drawable.btnchoose_face);
					// 隐藏表情时显示键盘
					InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.showSoftInput(contentEdit, 0);
				} else {
					faceGrid.setVisibility(View.VISIBLE);
					faceToggleButton.setBackgroundResource(com.calbedor.club.R.drawable.chat_keypad);
					// 每次显示表情都要隐藏键盘
					InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes leading and trailing whitespace, so " a b\nc\n" becomes "a b\nc". Empty
	 * input returns null, which TextUtils.isEmpty treats as empty. The stripped strings are what
	 * PublishTask sends.
	 */
	private String stripWhitespace(String source) {
		String target = null;
		// Whitespace-only input such as " \n" comes out as "" rather than null; TextUtils.isEmpty
		// treats both as empty.
		if (!source.isEmpty()) {
			target = source.replaceAll("^\\s+", "");
			target = target.replaceAll("\\s+$", "");
		}

		return target;
	}

	/**
	 * A first back press closes an open emoji grid and stops there; otherwise it calls finish,
	 * which may show the save-draft dialog instead of leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (faceGrid.getVisibility() == View.VISIBLE) {
				faceGrid.setVisibility(View.GONE);
				faceToggleButton.setBackgroundResource(com.calbedor.club.R.drawable.btnchoose_face);
				return true;

			} else {
				finish();
				overridePendingTransition(com.calbedor.club.R.anim.activity_nomove,
						com.calbedor.club.R.anim.activity_vertical_exit);
			}

		}

		// Back never reaches super, so the default back handling does not finish the activity a
		// second time, and repeated back events are also consumed.
		boolean result = true;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {

		Log.d("NewPublishTabActivity", "onActivityResult");
		Log.d("NewPublishTabActivity", "onActivityResult");
		Log.d("NewPublishTabActivity", "onActivityResult");
		Log.d("NewPublishTabActivity", "onActivityResult");
		Log.d("NewPublishTabActivity", "onActivityResult");
		if (debugEnabled) // check whether app is debug mode
		{
			Logger.d(NewPublishTabActivity.class,
					"onActivityResult : ");
		}

		// -1 is Activity.RESULT_OK; cancelled or failed requests change nothing.
		if (resultCode == -1) {
			if (requestCode == REQUEST_SPEECH_INPUT) {
				// Fill the list view with the strings the recognizer thought it
				// could have heard

				ArrayList matches = arg2.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null && matches.size() > 0) {
					contentEdit.append(((String) matches.get(0)));
				}
			} else {

				// A gallery result carries a content or file URI in its data; a camera result
				// usually has none, so the URI passed in EXTRA_OUTPUT is used instead.
				Uri uri = null;
				if (arg2 != null && arg2.getData() != null) {
					uri = arg2.getData(); // get the photo uri from gallery
				} else {
					uri = photoUri;
				}

				if (uri != null) {
					
					imagePath = getPathFromUri(uri);

					// indicate the image size, just decode the image size if
					// too large
					BitmapFactory.Options localOptions = new BitmapFactory.Options();
					localOptions.inJustDecodeBounds = true;

					Bitmap localBitmap;

					BitmapFactory.decodeFile(imagePath, localOptions);

					int sZM = 500;

					localOptions.inJustDecodeBounds = false;
					int i = localOptions.outWidth;
					if (localOptions.outWidth < localOptions.outHeight)
						i = localOptions.outHeight;
					double sampleSize = (double) i / sZM;
					if (sampleSize <= 0)
						sampleSize = 1;
					localOptions.inSampleSize = (int) sampleSize;

					localBitmap = BitmapFactory.decodeFile(imagePath,
							localOptions);

					// A null bitmap means the chosen file could not be decoded as an image.
					if (localBitmap == null) {
						Toast.makeText(this, "请确认您选择的资源是图片资源.", Toast.LENGTH_LONG).show();
					} else {
						showImagePreview(localBitmap);
					}
				}
			}
		}

	}

	/**
	 * Produces names of the form IMG_yyyy-MM-dd_HH_mm_ss.jpg; SetImageListener uses it for saved
	 * images, and the name becomes the image tag.
	 */
	final String createImageFileName() {
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss")
				.format(new Date(System.currentTimeMillis()));
		String imageFileName = "IMG" + "_" + timeStamp + ".jpg";
		return imageFileName;
	}

	/**
	 * Creates the picture directory if needed and a file named club_<millis>.jpg, and asks the
	 * camera to write there. photoUri is kept so onActivityResult can find the photo. A null
	 * directory or a missing camera app only shows a toast.
	 */
	protected void openCamera(int offset) {
		try {
			File dir = null;
			dir = PathProvider.StorageDir.getPictureDir();
			if (dir != null) {

				if (!dir.exists()) {
					dir.mkdirs();
				}

				myTempFile = new File(dir, "club" + "_"
						+ System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				photoUri = Uri.fromFile(myTempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, (offset + REQUEST_CODE_BASE)); // 用户点击了从照相机获取

			} else {

				Toast.makeText(activityContext, "请插入SD卡", Toast.LENGTH_LONG).show();
			}
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "找不到该相片", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * File URIs give their path directly. Other URIs are resolved through the MediaStore DATA
	 * column of the first row, and managedQuery ties that cursor to the activity's lifecycle.
	 */
	public String getPathFromUri(Uri uri) {
		String path;
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(dataColumnIndex);
		}
		return path;
	}

	/**
	 * Uses the same request code as the camera; onActivityResult recognizes a gallery result by
	 * its data URI.
	 */
	protected void openGallery(int offset) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, (offset + REQUEST_CODE_BASE));

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activityContext, "找不到该相片", Toast.LENGTH_LONG).show();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 负责处理表情部分显示示例
	 * 
	 * @param index
	 */
	public void insertFace(int index) {
		com.calbedor.club.model.FaceEntity face = faceAdapter.faces[index];
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), face.resId);
		SpannableString spannableString = new SpannableString(face.faceCode);
		ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, 0, face.faceCode.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int currentPos = contentEdit.getSelectionStart();
		Editable editable = contentEdit.getText();
		editable.insert(currentPos, spannableString);
	}
	
	/**
	 * 插图片处理 在内容末尾加入图片
	 * 
	 * @param imgID
	 *            图片标记
	 * @param imgpath
	 *            图片路径
	 */
	public void appendImage(String imgID, String imgpath) {
		SpannableString spannableString = createImageSpan(imgID, imgpath,
				Color.BLACK);
		Editable editable = contentEdit.getText();
		editable.append(spannableString);
	}

	/**
	 * The span is inserted first and "\n" at the same position after it, so the newline lands
	 * before the image: "ab|" becomes "ab\n(SIMAGE:x)".
	 */
	public void insertImageAtCursor(String imgID, String imgpath) {
		int currentPos = contentEdit.getSelectionStart();
		SpannableString spannableString = createImageSpan(imgID, imgpath,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable editable = contentEdit.getText();
		editable.insert(currentPos, spannableString);
		editable.insert(currentPos, "\n");
		
	}

	/**
	 * If the file cannot be loaded as a Drawable, the bare tag text is returned, so the tag still
	 * stays in the content and is uploaded on publish.
	 */
	private SpannableString createImageSpan(String imgID, String imgpath,
			int flag) {
		
		int[] dimensions = com.calbedor.club.util.ImageUtil.getImageSize(imgpath);

		Drawable drawable = Drawable.createFromPath(imgpath);
		if (drawable == null) {
			return new SpannableString(imgID);
		}

		// Only shrinks, never enlarges. On a 1080-pixel screen a 2100x1400 image gets 1050/2100 =
		// 0.5 and is drawn at 1050x700, while a 600x400 image keeps its size.
		float zoomrate =(float) (screenWidth - 30)/dimensions[0];

		Logger.d(NewPublishTabActivity.class, "ratio = " + zoomrate);

		if(zoomrate<1)
		{
			dimensions[0]=(int)(zoomrate*dimensions[0]);
			dimensions[1]=(int)(zoomrate*dimensions[1]);
		}

		drawable.setBounds(0, 0, dimensions[0], dimensions[1]);
		
		
		Logger.d(NewPublishTabActivity.class, "width = "+ dimensions[0]);
		
		Logger.d(NewPublishTabActivity.class, "hight = " + dimensions[1]);

		SpannableString spannableString = new SpannableString(imgID);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, 0, imgID.length(), flag);
		return spannableString;
	}

	/**
	 * 图片缩放 返回图片
	 * 
	 * @param bitmap
	 *            需要缩放的图片
	 * @param newwidth
	 *            图片宽
	 * @param newhight
	 *            图片高
	 * @return Bitmap 缩放后的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newwidth, int newhight) {
		float width = bitmap.getWidth();
		float hight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) newwidth / width;
		float scaleHight = (float) newhight / hight;
		matrix.postScale(scaleWidth, scaleHight);
		Bitmap newbmBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
				(int) hight, matrix, true);
		return newbmBitmap;
	}

	/**
	 * Reads "sucess", "message" and "topicID" from the JSON result. If parsing fails the fields
	 * keep their empty defaults, and the else branch shows the empty message.
	 */
	@Override
	public void onUploadFinish(boolean isSuccess, String result) {
		String isSucess = "";
		String message = "";
		String topicID = "";
		if (!isSuccess) {
			Toast.makeText(activityContext, "联网错误,请稍后重试.", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jobject = new JSONObject(result);
				// 发布是否成功（“1” “0” ）
				isSucess = jobject.getString("sucess");
				// 信息
				message = jobject.getString("message");
				// 发帖成功返回的topicID
				topicID = jobject.getString("topicID");

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isSucess.equals("1")) {
				
				// The title is read before the fields are cleared, because it goes into the
				// TopicEntity.
				String bbstitle = titleEdit.getText().toString();
				contentEdit.setText("");
				titleEdit.setText("");
				MobclickAgent.onEvent(this, "PostSuccess");
				// Analytics events depend on the page the user came from, stored in
				// PageConfig.entrySource, with an extra event when an image was attached.
				if (PageConfig.entrySource
						.equals("FromClubListNum")) {

					if (hasImageAttached) {
						MobclickAgent.onEvent(this, "FromClubListAddImageNum");
					}

					MobclickAgent.onEvent(this, "FromClubListNum");
				}
				if (PageConfig.entrySource
						.equals("FromPostNum")) {
					if (hasImageAttached) {
						MobclickAgent.onEvent(this,
								"FromPostAndImageNum");
					}
					MobclickAgent.onEvent(this, "FromPostNum");
				}

				TopicEntity ti = new TopicEntity();
				ti.setTitle(bbstitle);
				ti.setClubId(Integer.parseInt(clubId));
				ti.setChannelCode(channelCode);

				// topicID must be a numeric string at this point.
				ti.setTopicId(Integer.parseInt(topicID));

				Intent intent = new Intent();
				intent.setClass(this, TopicActivity.class);
				intent.putExtra("topicinfo", ti);
				startActivity(intent);
				overridePendingTransition(com.calbedor.club.R.anim.activity_nomove, com.calbedor.club.R.anim.activity_vertical_exit);
				// The fields were cleared above, so finish sees empty text and closes without
				// offering a draft.
				finish();
			} else {

				com.calbedor.club.CommCtrls.ToastHelper.show(activityContext, message,
						2);
			}
		}
	}

	@Override
	public void onUploadSize(long title, int content) {

	}

	/**
	 * Shows the picked bitmap in a translucent (alpha 0.8) full-screen dialog. The bitmap is also
	 * stored as the ImageView's tag, so rotate and insert always act on its current version.
	 */
	public void showImagePreview(Bitmap bitmap) {

		imagePreviewDialog = new Dialog(activityContext, com.calbedor.club.R.style.Theme_CustomDialogNoTitleFullScreen);
		imagePreviewDialog.setContentView(com.calbedor.club.R.layout.choose1_dlg);
		previewImageView = (ImageView) imagePreviewDialog.findViewById(com.calbedor.club.R.id.bitmapset);
		previewImageView.setImageBitmap(bitmap);
		previewImageView.setTag(bitmap);
		imagePreviewDialog.findViewById(com.calbedor.club.R.id.goback).setOnClickListener(new GoBackListener(this));
		imagePreviewDialog.findViewById(com.calbedor.club.R.id.btnBmpDel).setOnClickListener(new DeleteImageListener(this));
		imagePreviewDialog.findViewById(com.calbedor.club.R.id.btnBmpRotate).setOnClickListener(new RotateImageListener(this));
		imagePreviewDialog.findViewById(com.calbedor.club.R.id.btnBmpSet).setOnClickListener(new SetImageListener(this));
		imagePreviewDialog.setOnDismissListener(new PreviewDismissListener(this));

		WindowManager.LayoutParams lp = imagePreviewDialog.getWindow().getAttributes();
		lp.alpha = 0.8f;
		imagePreviewDialog.getWindow().setAttributes(lp);
		imagePreviewDialog.show();
	}
	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 * @param Degrees
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, final int Degrees) {
		if ((0 == Degrees) || (null == bitmap)) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(Degrees, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2);
		try {
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			if (bitmap != bmp) {
				bitmap.recycle();
				bitmap = bmp;
			}
		} catch (OutOfMemoryError ex) {}
		return bitmap;
	}

	// 草稿: 主题按版块(bbsId), 回复按帖子和楼层
	private String[] getDraft() {
		String[] twoValue = { "", "" };
		RoughDraftDb db = new RoughDraftDb(activityContext);
		if (topic != null) {
			twoValue[1] = db.getReplyInfo(topic.getTopicId() + "", getIntent().getIntExtra("floor", 0));
		} else {
			db.getTopic(clubId, twoValue);
		}
		return twoValue;
	}

	// 只导入内容
	public void loadDraft() {
		topicNameView.setText(topic == null ? "发帖" : "回复");
		// Cleared so the map holds only the tags restored from this draft.
		imagePathMap.clear();
		String[] twoValue= getDraft();
		// With no stored draft the fields are left as they are.
		if(TextUtils.isEmpty(twoValue[0])&&TextUtils.isEmpty(twoValue[1]))
			return;
		
		titleEdit.setText(twoValue[0]);
		
		// The stored content is text with "(SIMAGE:name)" tags. "hi(SIMAGE:a.jpg)there" splits
		// into ["hi", "a.jpg)there"]: "hi" becomes the content, a.jpg from the image directory is
		// appended as a span and mapped, then "there" is appended.
		String[] dimension=twoValue[1].split("[(]SIMAGE:");
		contentEdit.setText(dimension[0]);
		if(dimension.length>1)
		{
			int counter;
			for(counter=1;counter<dimension.length;counter++)
			{
				String str = dimension[counter];
				String imagename =str.substring(0,str.indexOf(")"));
				String ss=str.substring(str.indexOf(")")+1,str.length());
				// Rebuilt from the image directory, where SetImageListener saved the files, so
				// only the file name needs to be stored in the draft.
				imagePath = com.calbedor.club.PathProvider.StorageDir.getImageDir()+"/"+imagename;
				
				appendImage("(SIMAGE:" + imagename + ")", imagePath);
				imagePathMap.put("(SIMAGE:" + imagename + ")", imagePath);
				contentEdit.append(ss);
			}
		}

	}
	/**
	 * Returns true only when the stored draft of this club (or reply) has a non-empty title and
	 * content equal to the current fields. Without such a draft the post counts as changed.
	 */
	private boolean isDraftUnchanged(){
		
		// In reply mode getDraft leaves the title empty, so this stays false and a reply with any
		// text always leads to the save-draft prompt.
		boolean unchanged=false;
		
		
		String[] twoValue= getDraft();
		if(!TextUtils.isEmpty(twoValue[0])&&!TextUtils.isEmpty(twoValue[1]))
		{
			if(twoValue[0].equals(titleEdit.getText().toString())&&twoValue[1].equals(contentEdit.getText().toString()))
			{
				unchanged = true;
			}
		}
		
		
		return unchanged;
	}

	@Override
	public void onResume() {
		// Runs before applyTheme, so both the user info and the publish button state are fresh
		// each time the page returns.
		loadLoginState();// load login info
		// Applying the theme sets the publish button from the current text. The text watchers
		// keep it updated while editing.
		applyTheme();

		super.onResume();
		// AppState.publishPageState is set to 1 on resume, 2 on stop and 3 when finish is called.
		com.calbedor.club.common.AppState.publishPageState = 1;
	}

	@Override
	public void onStop() {
		com.calbedor.club.common.AppState.publishPageState = 2;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing an open preview here keeps its window from outliving the activity.
		if (imagePreviewDialog != null && imagePreviewDialog.isShowing()) {
			imagePreviewDialog.dismiss();
		}
	}

	/**
	 * Every finish() in this class passes through here, including back, the back button and a
	 * failed publish. It closes at once when both fields are empty or match the stored draft, and
	 * otherwise asks about saving.
	 */
	@Override
	public void finish() {
		com.calbedor.club.common.AppState.publishPageState = 3;
		if(contentEdit.getText().toString().equals("")&&titleEdit.getText().toString().equals(""))
		{
			super.finish();
		}else if(!isDraftUnchanged()) {
			showSaveDraftDialog();
		} else {
			super.finish();
		}
	}

	/**
	 * Closes without the draft check and without setting publishPageState; used by the dialog
	 * buttons and after a successful publish.
	 */
	public void finishDirectly() {
		super.finish();
	}

	public void showSaveDraftDialog() {
		// The positive button carries the cancel label and leaves without saving; the negative
		// button carries the confirm label and saves the draft.
		AlertDialog.Builder builder = new AlertDialog.Builder(NewPublishTabActivity.this)
				.setMessage("存入草稿箱吗？")
				.setPositiveButton("取消",new CancelDraftListener(this))
				.setNegativeButton("确定", new ConfirmDraftListener(this));
		builder.show();
	}

	/**
	 * Field initializers run at construction, so both watchers exist before initViews attaches
	 * them and before applyTheme calls contentWatcher.
	 */
	TextWatcher titleWatcher = new TitleTextWatcher(this);
	TextWatcher contentWatcher = new ContentTextWatcher(this);

	/**
	 * A raw AsyncTask whose parameters are {title, content, clubId}. onPreExecute runs on the UI
	 * thread, submitPost on a worker thread and handleSubmitResult back on the UI thread. Each
	 * result other than a success status takes the else paths in handleSubmitResult.
	 */
	class PublishTask extends AsyncTask {

		String title = "";
		String content = "";
		String forumId = "";
		PublishResult result = null;
		ProgressDialog progressDialog = null;
		boolean imagesReplaced=false;

		@Override
		protected Object doInBackground(Object params[]) {
			return submitPost((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSubmitResult((PublishResult) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled and publishing is made unclickable, so no
			// second task starts while this one runs.
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("正在发表帖子，请稍后...");
			progressDialog.show();
			progressDialog.setCancelable(false);// 按返回键时不能取消进度条显示
			publishButton.setClickable(false);
		}

		/**
		 * Returns null when the auth key or session id is empty, when image tags remain after the
		 * retries, or when an ApiException or NoSuchAlgorithmException is caught; otherwise it
		 * returns the server's result.
		 */
		protected PublishResult submitPost(String... params) {
			title = params[0];
			content = params[1];
			forumId = params[2];
			try {
				// An empty authentication key of the logged-in user aborts the post. This runs on the
				// worker thread, so the toast is posted to the UI thread.
				if (TextUtils.isEmpty(userInfo.getAuthKey())) {
					// 验证失败.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activityContext, "用户信息异常，请重新登录后，再次尝试！",
									Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}

				String sessionId = postService.getSessionId();
				if (TextUtils.isEmpty(sessionId)) {
					return result;
				}
				// Each pass uploads every tag still in the content; a failed upload leaves its tag
				// for the next pass. counter++ > 2 first holds on the fourth pass, so at most four
				// passes run. If tags remain, nothing is published and the result stays null.
				try {
					Pattern p = Pattern.compile("\\(SIMAGE\\:[^\\)]*\\)");
					int counter=0;
					boolean tagFound;
					while(true){
						// A fresh LinkedHashMap copy of imagePathMap is passed on every pass.
						content = replaceImageTags(postService, userInfo.getAuthKey(), copyToLinkedMap(imagePathMap), content);
						Matcher m = p.matcher(content);
						tagFound = m.find();
						
						if(!tagFound)
						{
							//everything go smooth , all images replaced correctly
							break;
						}
						// give up after a few retries
						if(counter++ > 2)
						{
							break;
						}
						
					}
					imagesReplaced = !tagFound;
					if(imagesReplaced){
						// A topic goes to the club in forumId with its title. A reply goes to the
						// topic's bbs id and topic id, with the "targetReplyId" extra naming the
						// reply being answered.
						result = topic == null ? postService.publishTopic(userInfo.getAuthKey(), sessionId, forumId, title, content)
								: postService.sendReply(userInfo.getAuthKey(), sessionId, topic.getBbsId(), topic.getTopicId(),
										content, getIntent().getStringExtra("targetReplyId"));
					}

				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		// 调用onPostExcuted方法时，UI线程中自动调用
		protected void handleSubmitResult(PublishResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			publishButton.setClickable(true);

			if (result != null) {
				if (result.getStatus() == 0) {
					imagePathMap.clear();
					contentEdit.setText("");
					titleEdit.setText("");
					TopicEntity ti = new TopicEntity();
					if (!TextUtils.isEmpty(result.getTopicId())) {
						// A missing topic id leaves the TopicEntity's default; clubId must parse
						// as an integer.
						ti.setTopicId(Integer.parseInt(result.getTopicId()));
					}
					ti.setClubId(Integer.parseInt(clubId));
					ti.setChannelCode(channelCode);
					ti.setTitle(title);
					Intent intent = new Intent();
					intent.setClass(NewPublishTabActivity.this,
							TopicActivity.class);
					intent.putExtra("topicinfo", ti);
					// The TopicActivity intent is built in both modes but started only for a new
					// topic; a reply just hands the counts back to the caller.
					if (topic != null) {
						// 回复: 帖子页按回复数和新回复的id跳到该回复
						setResult(RESULT_OK, new Intent().putExtra("replyCount", result.getReplyCount())
								.putExtra("outReplyId", result.getReplyId()));
					} else {
						startActivity(intent);
					}
					finishDirectly();

					overridePendingTransition(com.calbedor.club.R.anim.activity_nomove,
							com.calbedor.club.R.anim.activity_vertical_exit);
					
					// The draft of this club (or reply) is deleted only after a successful post.
					RoughDraftDb db = new RoughDraftDb(activityContext);
					if (topic != null) {
						db.deleteReply(topic.getTopicId() + "", getIntent().getIntExtra("floor", 0));
					} else {
						db.delete(clubId);
					}
				} else {
					showStickyToast(result.getMessage());
				}
			} else {
				// post failed,返回前一界面

				finish();
			}
		}
	}

	/**
	 * Shows msg through AppMsg with a style duration of 3000, a transparent color resource and the
	 * sticky layout, anchored to this activity.
	 */
	private void showStickyToast(String msg) {
		AppMsg.Style stickyConfig = new AppMsg.Style(
				3000, com.calbedor.club.R.color.transparent);

		AppMsg stickyToast = AppMsg.makeText(
				(Activity) activityContext, msg, stickyConfig,com.calbedor.club.R.layout.sticky);
		stickyToast.show();
	}

	
	// search local images and replace tags in draft
	// "(SIMAGE:IMG_20141128_183146.jpg)" ，to “<img src=\"%s\" />”.
	public static String replaceImageTags(ApiClient postService, String authKey, HashMap map,String source)
			throws ApiException, NoSuchAlgorithmException {

		Pattern p = Pattern.compile("\\(SIMAGE\\:[^\\)]*\\)");
		Matcher m = p.matcher(source);

		
		// The session id must be numeric. Upload names count up from it: with session "1000", the
		// first image is sent as "1001" and the next as "1002".
		Long index = Long.valueOf(postService.getSessionId());

		while (m.find()) {
			String key = m.group();
			String imagePath = (String)map.get(m.group());
			String imageUrl = postService.uploadImage(authKey,
					 imagePath, "myfile",
					String.valueOf(++index));
			if (!TextUtils.isEmpty(imageUrl)) {

				int[] dimensions = com.calbedor.club.util.ImageUtil.getImageSize(imagePath);

				String srcString = buildImgTag(imageUrl, dimensions[0],
						dimensions[1]);

				source = source.replace(key, srcString);
			}
		}
		return source;
	}
	
	/**
	 * Copies every entry into a LinkedHashMap and logs each one; the order follows the HashMap's
	 * iteration.
	 */
	private LinkedHashMap<String,String> copyToLinkedMap(HashMap map) {
 
        // 遍历取出map的key，使用map.get(key)方法就得到了键的类型
        LinkedHashMap<String,String> linkedMap=new LinkedHashMap<String,String>();
        Iterator it = map.keySet().iterator();
        Object key;
        while (it.hasNext()) {
            key = it.next();
            linkedMap.put((String)key, (String)map.get(key));
            Logger.d(NewPublishTabActivity.class,key+"="+map.get(key));
            
        }
 
        return linkedMap;
    }

	/**
	 * ("u", 300, 200) gives <br><img src="u" style="width:300px;height:200px"/><br>.
	 */
	private static String buildImgTag(String src, int width, int height) {
		String result = String
				.format("<br><img src=\"%s\" style=\"width:%spx;height:%spx\"/><br>",
						src, width, height);
		return result;
	}

	/** 对图像进行尺寸缩放，防止加载图片时出现OOM异常 **/
	public static Bitmap decodeSampledBitmap(String picFullPath, double newW,
			double newH) {

		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		File picFile = new File(picFullPath);
		if (picFile == null || !picFile.exists()) {
			return null;
		}

		if (newW > 0 && newH > 0) {
			// 宽和高有约束的解析， 不适合网络图片
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picFile.getPath(), options);

			// 计算缩放比例
			options.inSampleSize = calculateInSampleSize(options,
					(int) Math.min(newW, newH), (newW * newH));

			// 设置为false以解析Bitmap对象加入到内存中
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
		}

		try {
			// 解析位图文件
			bitmap = BitmapFactory.decodeFile(picFile.getPath(), options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Rounds the raw size up to a power of two when it is at most 8, and up to a multiple of 8
	 * above that: 3 gives 4, 5 gives 8, 9 gives 16, 17 gives 24, and values of 0 or less give 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			double reqHeight) {
		int initialSize = computeSampleSize(options, reqWidth, reqHeight);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that meets the pixel budget; upperBound is the largest
	 * that keeps both sides at least minSideLength; -1 disables either limit. For 4000x3000 with
	 * bounds 800x600, lower = ceil(sqrt(12000000/480000)) = 5 and upper = min(6, 5) = 5, so 5 is
	 * returned and rounds to 8.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			double maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));

		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When no factor meets both limits, the pixel budget wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/** 表情: 插入点中的表情 */
	static class FaceGridItemListener implements AdapterView.OnItemClickListener {
		private final NewPublishTabActivity activity;

		FaceGridItemListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position is used directly as the index into faceAdapter.faces.
			activity.insertFace(position);
		}
	}

	/** 键盘弹出(布局变矮)时收起表情 */
	static class KeyboardStateListener implements ResizeLayout.OnResizeListener {
		private final NewPublishTabActivity activity;

		KeyboardStateListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// A drop in height, such as the keyboard opening, closes the emoji grid and resets the
			// toggle, so the grid and the keyboard are not both open.
			if (h < oldh && activity.faceGrid.getVisibility() == View.VISIBLE) {
				activity.faceGrid.setVisibility(View.GONE);
				activity.faceToggleButton.setBackgroundResource(com.calbedor.club.R.drawable.btnchoose_face);
			}
		}
	}

	/** 有内容(发帖还要有标题)时才能发表 */
	static class ContentTextWatcher implements TextWatcher {
		final NewPublishTabActivity activity;

		ContentTextWatcher(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Raw lengths are checked, so whitespace-only text enables the button; onClick then
			// rejects it after stripping.
			activity.publishButton.setEnabled(activity.contentEdit.length() > 0 && (activity.topic != null || activity.titleEdit.length() > 0));
		}
	}

	/**
	 * Uses the same enable rule, so edits to the title also re-evaluate the publish button.
	 */
	static class TitleTextWatcher extends ContentTextWatcher {
		TitleTextWatcher(NewPublishTabActivity activity) {
			super(activity);
		}
	}

	/** 存草稿: 不存, 离开 */
	static class CancelDraftListener implements DialogInterface.OnClickListener {
		private final NewPublishTabActivity activity;

		CancelDraftListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Uses finishDirectly so the draft check does not show the dialog again.
			activity.finishDirectly();
		}
	}

	/** 存草稿: 主题按版块, 回复按帖子和楼层存入草稿箱, 离开 */
	static class ConfirmDraftListener implements DialogInterface.OnClickListener {
		private final NewPublishTabActivity activity;

		ConfirmDraftListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The content is saved as plain text, with image tags and face codes, which is the
			// form loadDraft parses. A reply is keyed by topic id and floor along with the target
			// reply id and reply name; a topic is keyed by club id along with the club name, or ""
			// without a club.
			RoughDraftDb db = new RoughDraftDb(activity);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			String content = activity.contentEdit.getText().toString();
			Intent in = activity.getIntent();
			if (activity.topic != null) {
				db.addReply(activity.topic.getTopicId() + "", activity.topic.getBbsType(), activity.topic.getBbsId() + "",
						in.getIntExtra("floor", 0), content, time, 1, in.getStringExtra("targetReplyId"),
						in.getStringExtra("replyName"));
			} else {
				db.add(activity.fi != null ? activity.fi.getBbsName() : "", activity.channelCode, activity.clubId, activity.titleEdit.getText().toString(), content, time, 0);
			}
			activity.finishDirectly();
		}
	}

	/** 预览: 返回编辑, 不插入图片 */
	static class GoBackListener implements View.OnClickListener {
		final NewPublishTabActivity activity;

		GoBackListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismissing fires PreviewDismissListener, which returns focus to the content.
			activity.imagePreviewDialog.dismiss();
		}
	}

	/** 预览: 删除选中的图片 */
	static class DeleteImageListener extends GoBackListener {
		DeleteImageListener(NewPublishTabActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// Clears the resolved path and closes the preview; nothing is saved or inserted.
			activity.imagePath = "";
			super.onClick(v);
		}
	}

	/** 预览: 旋转90度 */
	static class RotateImageListener implements View.OnClickListener {
		private final NewPublishTabActivity activity;

		RotateImageListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Each click turns the image another 90 degrees. rotateBitmap recycles the previous
			// bitmap, so the tag is updated to the new one for SetImageListener.
			Bitmap bitmap = rotateBitmap((Bitmap) activity.previewImageView.getTag(), 90);
			activity.previewImageView.setImageBitmap(bitmap);
			activity.previewImageView.setTag(bitmap);
		}
	}

	/** 预览: 图片存入图片目录, 以(SIMAGE:文件名)插入内容 */
	static class SetImageListener implements View.OnClickListener {
		private final NewPublishTabActivity activity;

		SetImageListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			File dir = PathProvider.StorageDir.getImageDir();
			String name = activity.createImageFileName();
			File file = new File(dir, name);
			// A null image directory raises an IOException so the same toast path reports it. On
			// success the JPEG (quality 90) is written, its tag mapped to the file path and
			// inserted at the cursor, and hasImageAttached set; the dialog closes either way.
			try {
				if (dir == null)
					throw new IOException("没有SD卡");
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				((Bitmap) activity.previewImageView.getTag()).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				String tag = "(SIMAGE:" + name + ")";
				activity.imagePathMap.put(tag, file.getPath());
				activity.insertImageAtCursor(tag, file.getPath());
				activity.hasImageAttached = true;
			} catch (IOException e) {
				activity.showToast("图片保存失败: " + e.getMessage());
			}
			activity.imagePreviewDialog.dismiss();
		}
	}

	/** 预览关闭后回到内容输入 */
	static class PreviewDismissListener implements DialogInterface.OnDismissListener {
		private final NewPublishTabActivity activity;

		PreviewDismissListener(NewPublishTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Returns focus to the content field so typing continues after the preview closes.
			activity.contentEdit.requestFocus();
		}
	}
}
