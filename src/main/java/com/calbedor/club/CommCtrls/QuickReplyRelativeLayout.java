/*
 * Implements a quick-reply input bar that switches among three modes: the soft keyboard, a picture
 * panel and an emoji panel. Clicks and focus changes call switchState, which posts Runnables on
 * one Handler that set panel visibility, icon drawables, keyboard visibility and the bar
 * background. At inflation the emoji groups from EmojiManager become one GridView page each;
 * clicking a grid item inserts a face span or deletes text before the cursor. attachAnchor watches
 * the anchor's visible window height to detect the keyboard opening or closing. setListener must
 * be called before any text change, click or layout change, because most callbacks call the
 * listener without a null check.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbedor.club.R;
import com.calbedor.club.model.FaceItem;
import com.calbedor.club.util.EmojiManager;
import com.c.a.b.c_2;
import com.c.a.b.d_2;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyRelativeLayout extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    InputMethodManager inputMethodManager;

    private LinearLayout controllerLayout;

    ImageButton pictureIcon;
    ImageButton expressionIcon;
    EditText editText;
    LinearLayout editLayout;
    private ImageButton sendButton;
    ViewGroup pictureLayout;
    ViewGroup expressionLayout;

    public enum InputState {
        STATE_PICTURE, STATE_SOFTINPUT, STATE_FACE
    }

    /**
     * Last mode requested, set by onClick, the focus listener and the layout listener after they
     * act; switchState never writes it, and only resetPanels reads it.
     */
    private InputState state = InputState.STATE_SOFTINPUT;

    /**
     * The handler and both runnables are created once in init and reused by every scheduleToggle
     * and switchState call.
     */
    private Handler handler = null;
    private Runnable showRunnable = null;
    private Runnable hideRunnable = null;

    private ViewPager viewPager;
    private com.calbedor.club.adapter.GridPagerAdapter pagerAdapter;
    private ArrayList<View> gridViews;
    private List<List<FaceItem>> emojiGroups;
    private List<com.calbedor.club.adapter.FaceGridAdapter> gridAdapters;
    /**
     * Selects which adapter onItemClick reads from. It changes only through setCurrentPage, so the
     * host must keep it equal to the ViewPager's shown page.
     */
    private int currentPage = 0;

    private RelativeLayout imageLayout;
    private ImageView pictureImage;
    private ImageView pictureDeleteView;
    private ImageView pictureDefaultView;

    /**
     * Set by loadPicture; it counts toward send readiness and picks the dotted picture icon.
     */
    boolean hasImage = false;
    boolean sendPending = false;

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sending is ready when the field has at least one character or a picture is attached.
            // For example, empty text with hasImage true still reports true.
            if (editText.getText().toString().length() > 0 || hasImage) {
                listener.onSendStateChanged(true);
            } else {
                listener.onSendStateChanged(false);
            }
        }
    };

    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus acts, moving to keyboard mode; losing focus leaves the panels as
            // they are.
            if (hasFocus) {
                switchState(InputState.STATE_SOFTINPUT);
                state = InputState.STATE_SOFTINPUT;
            }

        }
    };

    public interface QuickReplyListener {
        /**
         * 在输入框或表情有变化时调用
         * 
         * @param isReady
         */
        void onSendStateChanged(boolean isReady);

        // 表情区域选中表情时调用
        void onFaceSelected(FaceItem item);

        // 默认添加图片选项点击时
        void onDefaultPictureClick();

        void onImageClick();

        void onImageDelete();


        void onReset();
    }

    QuickReplyListener listener;

    /**
     * Kept from whichever constructor ran and used for resources, the input method service and
     * building grids.
     */
    Context context;

    public QuickReplyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public QuickReplyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public QuickReplyRelativeLayout(Context context) {
        super(context);

        this.context = context;
    }

    public void setListener(QuickReplyListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the children are inflated, so the findViewById calls in bindViews can find them.
     * Faces must be loaded before init because setupGrids builds one page per entry in
     * emojiGroups.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        EmojiManager.getInstance().loadFaces(context);
        emojiGroups = EmojiManager.getInstance().faceGroups;

        init();
    }

    private void init() {

        // Must come before setupGrids, which attaches its adapter to the viewPager found here.
        bindViews();

        // Setup the GridView
        setupGrids();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (handler == null) {
            handler = new Handler();
        }

        if (showRunnable == null) {
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    // Restores the bar's drawable background; hideRunnable clears it to
                    // transparent while a panel slides in.
                    controllerLayout.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.bg_forum_quick_reply_bar));
                }
            };
        }

        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    controllerLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            };
        }

    }

    @Override
    public void onClick(View view) {

        // For the picture, text and emoji views, the state field is written right after
        // switchState queues its work. Image, delete and placeholder clicks are only forwarded to
        // the listener; the shown picture changes only when loadPicture is called.
        switch (view.getId()) {
        case R.id.layout_quick_reply_controller:
            System.out.println("layout_quick_reply_controller");
            break;
        case R.id.layout_quick_reply_picture:
            System.out.println("layout_quick_reply_picture");
            break;
        case R.id.quick_reply_picture_icon:
            switchState(InputState.STATE_PICTURE);
            state = InputState.STATE_PICTURE;
            System.out.println("quick_reply_picture_icon");
            break;
        case R.id.quick_reply_edittxt:
            switchState(InputState.STATE_SOFTINPUT);
            state = InputState.STATE_SOFTINPUT;
            System.out.println("quick_reply_edittxt");
            break;
        case R.id.quick_reply_expression_icon:
            switchState(InputState.STATE_FACE);
            state = InputState.STATE_FACE;
            System.out.println("quick_reply_expression_icon");
            break;
        case R.id.quick_reply_imgae:
            listener.onImageClick();
            System.out.println("quick_reply_imgae");
            break;
        case R.id.quick_reply_imgae_del:
            listener.onImageDelete();
            System.out.println("quick_reply_imgae_del");
            break;
        case R.id.quick_reply_picture_default:
            listener.onDefaultPictureClick();
            System.out.println("quick_reply_picture_default");
            System.out.println("layout_quick_reply_controller");
            break;
        default:
            break;
        }
    }

    /**
     * Posts either the background-restore or the background-clear runnable after delay
     * milliseconds.
     */
    private void scheduleToggle(boolean isShow, int delay) {
        if (isShow) {
            handler.postDelayed(showRunnable, delay);
        } else {
            handler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * For the picture and emoji modes, the timing depends on whether the target panel is already
     * visible. If it is, the panel is shown at once and the background is restored after 50 ms. If
     * it is hidden, the background is cleared now and the panel appears after 100 ms. Keyboard
     * mode restores the background at once and hides both panels in a posted runnable.
     */
    public void switchState(InputState toState) {

        switch (toState) {
        case STATE_PICTURE:
            int delay = 0;

            if (pictureLayout.getVisibility() == View.VISIBLE) {
                scheduleToggle(true, 50);
            } else {
                scheduleToggle(false, 0);
                delay = 100;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Slide up
                    if (pictureLayout != null) {
                        pictureLayout.setVisibility(View.VISIBLE);
                        expressionLayout.setVisibility(View.GONE);

                        pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture));
                        expressionIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.icon_expression_n));
                        // Focus stays in the field so the cursor remains, while the keyboard is
                        // hidden because the panel takes its place.
                        editText.requestFocus();

                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }, delay);

            break;
        case STATE_SOFTINPUT:
            scheduleToggle(true, 0);
            handler.post(new Runnable() {
                @Override
                public void run() {

                    pictureLayout.setVisibility(View.GONE);
                    expressionLayout.setVisibility(View.GONE);


                    // A dotted icon marks that a picture is still attached after its panel closes.
                    if (hasImage) {
                        pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture_dot));
                    } else {
                        pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture));
                    }
                    expressionIcon.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.icon_expression_selector));
                    editText.requestFocus();

                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            break;
        case STATE_FACE:

            // The delay variable declared in the picture case is still in scope here, but it is
            // not initialised, so it is assigned again.
            delay = 0;

            if (expressionLayout.getVisibility() == View.VISIBLE) {
                scheduleToggle(true, 50);
            } else {
                scheduleToggle(false, 0);
                delay = 100;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Slide up
                    if (expressionLayout != null) {
                        expressionLayout.setVisibility(View.VISIBLE);
                        pictureLayout.setVisibility(View.GONE);

                        // Only the picture icon is reset here; the emoji icon keeps whatever
                        // drawable it had.
                        pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture));

                        editText.requestFocus();

                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }, delay);

            break;
        default:
            break;
        }
    }

    /**
     * The first layout pass records the visible height as the baseline. After that, a drop of more
     * than 200 px is taken as the keyboard opening, and a rise of more than 200 px as it closing.
     * For example, going from 1800 to 1000 sets keyboard mode, and going from 1000 back to 1800
     * resets the panels. Smaller changes only move the baseline.
     */
    public void attachAnchor(View anchorView) {
        this.anchorView = anchorView;

        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            // A value of 0 means no height has been measured yet; the baseline is kept per
            // listener, not per layout.
            int currentVisibleHeight = 0;

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                anchorView.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();
                if (currentVisibleHeight == 0) {
                    currentVisibleHeight = visibleHeight;
                    return;
                }

                if (currentVisibleHeight == visibleHeight) {
                    return;
                }

                // 界面出现变动都会调用这个监听事件
                if (currentVisibleHeight - visibleHeight > 200) {

                    state = InputState.STATE_SOFTINPUT;
                }

                if (visibleHeight - currentVisibleHeight > 200) {

                    // State is set to picture before resetPanels, so that method's FACE-or-PICTURE
                    // check passes and both panels are hidden.
                    state = InputState.STATE_PICTURE;

                    resetPanels();

                    listener.onReset();
                }

                currentVisibleHeight = visibleHeight;
            }
        });

    }

    private View anchorView;

    /**
     * Every id must exist in the inflated layout, because each lookup is cast and used
     * immediately. The picture and emoji icons, the text field, the picture panel and its three
     * image views all route clicks to onClick.
     */
    private void bindViews() {
        controllerLayout = (LinearLayout) findViewById(R.id.layout_quick_reply_controller);
        controllerLayout.setOnClickListener(this);
        pictureIcon = (ImageButton) findViewById(R.id.quick_reply_picture_icon);
        editText = (EditText) findViewById(R.id.quick_reply_edittxt);
        editLayout = (LinearLayout) findViewById(R.id.quick_reply_edittxt_layout);
        expressionIcon = (ImageButton) findViewById(R.id.quick_reply_expression_icon);
        sendButton = (ImageButton) findViewById(R.id.quick_reply_send);

        pictureIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(watcher);
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onReset();
                }

                // Returning false lets the EditText's normal touch handling, such as focus and
                // clicks, still run after onReset fires on each finger lift.
                return false;
            }
        });

        expressionLayout = (ViewGroup) findViewById(R.id.layout_quick_reply_expression);
        viewPager = (ViewPager) expressionLayout.findViewById(R.id.quick_reply_viewpager);

        editText.setOnClickListener(this);
        expressionIcon.setOnClickListener(this);

        pictureLayout = (ViewGroup) findViewById(R.id.layout_quick_reply_picture);
        pictureLayout.setOnClickListener(this);
        imageLayout = (RelativeLayout) pictureLayout.findViewById(R.id.quick_reply_image_layout);
        pictureImage = (ImageView) pictureLayout.findViewById(R.id.quick_reply_imgae);
        pictureImage.setOnClickListener(this);
        pictureDeleteView = (ImageView) pictureLayout.findViewById(R.id.quick_reply_imgae_del);
        pictureDefaultView = (ImageView) pictureLayout.findViewById(R.id.quick_reply_picture_default);
        pictureDeleteView.setOnClickListener(this);
        pictureDefaultView.setOnClickListener(this);

    }

    /**
     * Builds one seven-column GridView per emoji group and stores the adapters in page order. This
     * makes a page index also an index into gridAdapters. An empty group list gives a pager with
     * no pages.
     */
    private void setupGrids() {

        // Configure views for emoji paging

        // Allocate each grid adapter (page)
        // Setup views
        gridViews = new ArrayList<View>();
        gridAdapters = new ArrayList<com.calbedor.club.adapter.FaceGridAdapter>();

        for (int outerIndex = 0; outerIndex < emojiGroups.size(); outerIndex++) {
            GridView grid = new GridView(context);

            com.calbedor.club.adapter.FaceGridAdapter gridAdapter = new com.calbedor.club.adapter.FaceGridAdapter(context, emojiGroups.get(outerIndex));
            grid.setAdapter(gridAdapter);

            gridAdapters.add(gridAdapter);

            grid.setOnItemClickListener(this);

            grid.setNumColumns(7);
            grid.setBackgroundColor(0);
            grid.setHorizontalSpacing(1);
            grid.setVerticalSpacing(1);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setCacheColorHint(0);
            grid.setPadding(0, 0, 0, 0);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            grid.setGravity(Gravity.CENTER);

            gridViews.add(grid);
        }

        // Setup the adapter
        pagerAdapter = new com.calbedor.club.adapter.GridPagerAdapter(gridViews);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      

        // The adapter comes from currentPage, not from parent, so a stale currentPage returns an
        // item from another page.
        FaceItem item = (FaceItem)gridAdapters.get(currentPage).getItem(position);

        // If the character before the cursor is ']', the text from the last '[' before it up to
        // the cursor is removed. For example, "hi[ab]" with the cursor at 6 finds '[' at 2 and
        // leaves "hi". With no '[' only one character goes, and with the cursor at 0 nothing is
        // deleted.
        if (item.getResId() == R.drawable.face_del_icon) {// 点击的是删除图标

            int selection = editText.getSelectionStart();
            String text = editText.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    if (start >= 0) {
                        editText.getText().delete(start, end);
                        return;
                    }
                }
                editText.getText().delete(selection - 1, selection);
            }
        }
        // An item with a name notifies the listener, which is null-checked only here, and inserts
        // its span at the cursor. A cursor at the end, or at -1, appends instead.
        if (!TextUtils.isEmpty(item.getName())) {

            if (listener != null) {
                listener.onFaceSelected(item);
            }

            SpannableString spannableString = EmojiManager.getInstance().getFaceSpan(getContext(), item.getResId(), item.getName());

            int selectionStart = editText.getSelectionStart();
            if (selectionStart >= 0 && selectionStart < editText.length()) {
                editText.getEditableText().insert(selectionStart, spannableString);
            } else {
                editText.append(spannableString);
            }
        }
    }

    public void loadPicture(d_2 imageLoader, String path, c_2 options) {

        if (TextUtils.isEmpty(path)) {
            pictureImage.setVisibility(View.GONE);
            pictureDeleteView.setVisibility(View.GONE);
            pictureDefaultView.setVisibility(View.VISIBLE);
            hasImage = false;
        } else {
            pictureImage.setVisibility(View.VISIBLE);
            pictureDeleteView.setVisibility(View.VISIBLE);
            pictureDefaultView.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            imageLoader.a("file://" + path, pictureImage, options);
            hasImage = true;
        }

        if ((editText != null && editText.getText() != null && editText.getText().toString().length() > 0)
                || hasImage) {
            listener.onSendStateChanged(true);
        } else {
            listener.onSendStateChanged(false);
        }
    }



    /**
     * Resets both icons whatever the current mode: the emoji icon to its selector, and the picture
     * icon by hasImage.
     */
    public void updateIcons() {
        expressionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_expression_selector));

        if (hasImage) {
            pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture_dot));
        } else {
            pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture));
        }

    }

    /**
     * Does nothing in keyboard mode, so a keyboard-closing layout change only hides panels after
     * the state is set away from it.
     */
    public void resetPanels() {
        if (state == InputState.STATE_FACE || state == InputState.STATE_PICTURE) {

            pictureLayout.setVisibility(View.GONE);
            expressionLayout.setVisibility(View.GONE);

            if (hasImage) {
                pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture_dot));
            } else {
                pictureIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_picture));
            }

            expressionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_expression_selector));
        }

    }

}
