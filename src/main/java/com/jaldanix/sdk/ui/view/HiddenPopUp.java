/*
 * Builds and toggles a PopupWindow that holds a ListView menu anchored below a view. The
 * constructor sets the default width from the screen size; setters store the list layout, adapter,
 * background, size, item texts and listeners. popupWindowSetting applies these stored values on
 * every show, creating the list and the window lazily and reusing them afterwards. The default
 * adapter renders POPUP_ITEM_TEXTS. The default click handler closes the popup, and for row 0 also
 * finishes the hosting Activity with RESULT_OK.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DensityUtil;

import java.lang.reflect.Field;

/**
 * 弹出列表
 *
 */
public class HiddenPopUp {
    /**
     * 返回游戏id
     */
    public static final int RETURNGAME_ID = 0;

    /**
     * 返回游戏标题
     */
    public static final String RETURNGAME_TEXT = "返回游戏";

    /**
     * The ids are list positions; RETURNGAME_ID 0 matches the first row.
     */
    public static final int[] POPUP_ITEM_IDS = {RETURNGAME_ID};

    /**
     * Replaced by setItems. The default adapter reads this field on every getCount and getView, so
     * new texts appear on the next show.
     */
    public String[] POPUP_ITEM_TEXTS = {RETURNGAME_TEXT};

    private Context mContext;

    private ListView mListView;

    private PopupWindow mUserPopWindow;

    private BaseAdapter mAdapter;

    private int mBackgroundDrawableId;

    private int mPopupWindowWidth;

    private int mPopupWindowHeight;

    private DisplayMetrics mDisplayMetrics;

    private PopupWindow.OnDismissListener mOnDismissListener;

    /**
     * Dispatches on row position. Row 0 casts mContext to Activity, so the popup must be built
     * with an Activity context.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case RETURNGAME_ID:
                    hide();
                    ((Activity) mContext).setResult(Activity.RESULT_OK);
                    ((Activity) mContext).finish();
                    break;
                default:
                    hide();
                    break;
            }
        }
    };

    private int getResId(String name, String type) {
        return this.mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public HiddenPopUp(Context context) {
        mContext = context;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        // For example, a 1080-pixel-wide portrait screen gives 360. An undefined orientation
        // leaves the width at 0 until setPopupWindowWidth is called.
        switch (mContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
                break;
            default:
                break;
        }
    }

    /**
     * 初始化PopWindow
     */
    private void popupWindowSetting() {
        // The list is inflated only once. A list supplied through setListView skips this block, so
        // it gets no key listener from here.
        if (mListView == null) {
            mListView = (ListView) ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    getResId("lib_menu_hiddenpop_list", "layout"), null);

            // A menu or back key-down closes the popup and consumes the key.
            mListView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MENU:
                            case KeyEvent.KEYCODE_BACK:
                                hide();
                                return true;
                        }
                    }
                    return false;
                }
            });
        }

        // An id of 0 means setBackground was not called, so the library drawable is used.
        if (mBackgroundDrawableId == 0) {
            mListView.setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_menu_hiddenpop_bg", "drawable"));
        } else {
            mListView.setBackgroundResource(mBackgroundDrawableId);
        }

        // The listener and adapter are reapplied on every show, so setter calls take effect the
        // next time the popup opens.
        mListView.setOnItemClickListener(mItemClickListener);

        if (mAdapter == null) {
            mAdapter = new PopUpItemAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();

        // 创建PopupWindow
        if (mUserPopWindow == null) {
            // Passing focusable true lets the list take focus, so the key listener above receives
            // menu and back presses.
            mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            fixPopupWindowSystemBug(mUserPopWindow);
            // PopupWindow relies on a background drawable, even an empty one, to handle back-key
            // and outside-touch dismissal.
            mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
            mUserPopWindow.setOutsideTouchable(false);
            mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top", "anim"));// 设置动画
        } else {
            // Later width changes are applied to the existing window.
            mUserPopWindow.setWidth(mPopupWindowWidth);
        }

        // A height of 0 means none was set, so the window wraps its content.
        if (mPopupWindowHeight != 0) {
            mUserPopWindow.setHeight(mPopupWindowHeight);
        } else {
            mUserPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        // A null listener is skipped, so a listener set once stays on the window.
        if (mOnDismissListener != null) {
            mUserPopWindow.setOnDismissListener(mOnDismissListener);
        }
    }

    /**
     * 设置列表视图的布局样式
     */
    public void setListView(int layoutId) {
        mListView = (ListView) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                layoutId, null);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setBackground(int id) {
        mBackgroundDrawableId = id;
    }

    private void show(View view) {
        popupWindowSetting();
        mUserPopWindow.showAsDropDown(view);
    }

    private void showAtRight(View view) {
        showAtRight(view, 0);
    }

    private void showAtRight(View view, int offset) {
        popupWindowSetting();

        int popupWidth = getPopWindowWidth();

        // Aligns the popup's right edge with the anchor's right edge. For example, popup 360,
        // anchor 100 and offset 0 give midOffset 260, which shifts the popup 260 px left. A
        // positive offset moves it right. It sits 5 dp below the anchor.
        int midOffset = popupWidth - view.getWidth() - offset;
        mUserPopWindow.showAsDropDown(view, -midOffset, DensityUtil.dip2px(mContext, 5));
    }

    private void showInMiddle(View view) {
        popupWindowSetting();

        int popupWidth = getPopWindowWidth();

        // Centers the popup under the anchor. For example, (360 − 100) / 2 = 130, which shifts the
        // popup 130 px left.
        int midOffset = (popupWidth - view.getWidth()) / 2;
        mUserPopWindow.showAsDropDown(view, -midOffset, DensityUtil.dip2px(mContext, 5));
    }


    public void setItems(String[] items) {
        POPUP_ITEM_TEXTS = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void hidePopupWindow() {
        if (mUserPopWindow != null && mUserPopWindow.isShowing()) {
            hide();
        }
    }

    private int getPopWindowWidth() {
        return mPopupWindowWidth;
    }

    public void setPopupWindowWidth(int width) {
        this.mPopupWindowWidth = width;
    }

    public int getPopupWindowHeight() {
        return mPopupWindowHeight;
    }

    public void setPopupWindowHeight(int height) {
        this.mPopupWindowHeight = height;
    }

    /**
     * 隐藏弹出列表
     */
    private void hide() {
        // Assumes the window exists; the public entry points check isShowing first.
        mUserPopWindow.dismiss();
    }

    /**
     * Toggles: closes the popup if it is open, otherwise builds and shows it below the anchor.
     */
    public void showAndHide(View view) {
        if (isShowing()) {
            hide();
        } else {
            show(view);
        }
    }

    public void showAndHideInMiddle(View view) {
        if (isShowing()) {
            hide();
        } else {
            showInMiddle(view);
        }
    }

    public void showAndHideAtRight(View view) {
        showAndHideAtRight(view, 0);
    }

    public void showAndHideAtRight(View view, int offset) {
        if (isShowing()) {
            hide();
        } else {
            showAtRight(view, offset);
        }
    }

    public boolean isShowing() {
        return mUserPopWindow != null && mUserPopWindow.isShowing();
    }

    /**
     * 通过反射包装PopupWindow的滚动监听，Anchor为空时不调用原监听
     *
     * @param popupWindow PopupWindow对象
     */
    private void fixPopupWindowSystemBug(final PopupWindow popupWindow) {
        // Runs only on releases below Ice Cream Sandwich (API 14). Any reflection failure is
        // printed, and the window keeps its own listener.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
                fAnchor.setAccessible(true);
                Field fListener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                fListener.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) fListener.get(popupWindow);
                final ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            // The anchor is read at each scroll event, so the check sees the
                            // window's current anchor.
                            View anchor = (View) fAnchor.get(popupWindow);
                            if (anchor == null) {
                                return;
                            }
                            originalListener.onScrollChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                fListener.set(popupWindow, newListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates a new TextView for every row instead of reusing convertView. Text size 16 is in sp,
     * and the vertical padding of 20 is in pixels.
     */
    private class PopUpItemAdapter extends BaseAdapter {
        int textSize = 16;

        @Override
        public int getCount() {
            return POPUP_ITEM_TEXTS.length;
        }

        @Override
        public Object getItem(int position) {
            return POPUP_ITEM_TEXTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            // Labels are cut to 8 characters: the filter applies to text set after it.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            textView.setText(POPUP_ITEM_TEXTS[position]);
            // The white color is looked up by resource name in the application's package.
            textView.setTextColor(mContext.getResources().getColor(getResId("lib_white", "color")));
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            // Single line with end ellipsis for text still wider than the row.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            textView.setPadding(0, 20, 0, 20);
            textView.setBackgroundResource(getResId("lib_select_dialog_item_selector", "drawable"));

            return textView;
        }
    }
}
