/*
 * Base fragment for the SDK's screens: it builds a shared frame of a touch-consuming root, a title
 * bar and a content container, and subclasses fill it through hooks. The call order is onCreate
 * (context, keyboard service and orientation, then onInitData), then onCreateView through initView
 * (title setup, then onInitView), then onActivityCreated (onInitRequest). On rotation it refreshes
 * the title, closes popups, dialogs and the keyboard, and rebuilds the content only when
 * mIsSameLayoutBetweenLandAndPort is false. The dialog, navigation and resource helpers use
 * mContext and mActivity, and navigation is forwarded to BaseActivity.
 */
package com.jaldanix.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.view.AlertDialog;
import com.jaldanix.sdk.ui.view.HiddenPopUp;
import com.jaldanix.sdk.ui.view.ResizeLayout;
import com.jaldanix.sdk.ui.view.TitleLayout;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ToastUtils;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    public static final int SOFT_KEYBOARD_SHOW = 0;
    public static final int SOFT_KEYBOARD_HIDDEN = 1;

    /** 方向：竖屏、横屏 */
    public int mOrientation;
    /** 上下文 */
    public Context mContext;
    /**
     * Same object as mContext, typed as Activity for getLayoutInflater, system services and the
     * BaseActivity casts; both fields are null until onCreate runs.
     */
    public Activity mActivity;

    //SDK核心功能类
    public CorePlatform mCorePlatform;

    /** 输入软键盘 */
    public InputMethodManager mInputMethodManager;
    /** 加载对话框 */
    public ProgressDialog mDialog;
    /** 标题界面 */
    public TitleLayout mTitleLayout;
    /** 当前内容栈顶的View */
    public FrameLayout mContentView;
    /** Alert Dialog */
    public AlertDialog mAlertDialog;
    /** Confirm Dialog */
    public AlertDialog mConfirmDialog;
    /** 隐藏的菜单PopUp(主菜单) */
    public HiddenPopUp mHiddenMorePopUp;
    /** 隐藏的菜单PopUp(二级菜单) */
    public HiddenPopUp mHiddenSectionPopUp;

    /**
     * Never created in this class; when a subclass sets it, onDestroy calls its releaseImages.
     */
    public PhotoSelector mPhotoSelector;

    /** 当前Fragment根布局 */
    public ResizeLayout mFragmentRootView;
    /** 横竖屏幕的布局资源文件是否保持一致 */
    public boolean mIsSameLayoutBetweenLandAndPort = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(TAG, "onCreate");

        // From here on both fields hold the host activity, so every helper below has to run after
        // onCreate.
        mContext = getActivity();
        mActivity = getActivity();

        // 获取SDK核心功能类
        mCorePlatform = CorePlatform.getInstance();

        // Fetched once here and reused by hiddenInputKeyboard.
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Recorded before the view is built, because updateTitleWidth and updateTitleBackground
        // branch on it; onConfigurationChanged keeps it current.
        mOrientation = getResources().getConfiguration().orientation;
        onInitData();
    }

    protected void onInitData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.v(TAG, "onCreateView");

        return initView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.v(TAG, "onSaveInstanceState");
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.v(TAG, "onViewStateRestored");
    }

    /**
     * 初始化根布局、标题栏和内容视图
     */
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The layout is looked up by name at run time; an unknown name gives id 0, and inflating
        // that fails.
        mFragmentRootView = (ResizeLayout) inflater.inflate(getResLayoutId("lib_fragment_base"),container,false);
        /**消耗掉事件，不让点击穿透背景Activity*/
        mFragmentRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mContentView = (FrameLayout) mFragmentRootView.findViewById(ResourceUtils.getResourceId(mContext, "content_layout", "id"));
        mTitleLayout = (TitleLayout) mFragmentRootView.findViewById(getResViewId("lib_title_layout"));

        // Runs before onInitView, so a title change a subclass makes while building its view is
        // not undone by onInitTitle(false).
        initTitle();

        //初始化视图
        View view = onInitView(mFragmentRootView);
        // A null result leaves the container as the base layout built it; a non-null view replaces
        // all of its children.
        if (view != null) {
            mContentView.removeAllViews();
            mContentView.addView(view);
        }

        return mFragmentRootView;
    }

    /**
     * 初始化标题
     */
    protected void initTitle() {

        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // Both follow mOrientation; the same two calls run again in onConfigurationChanged.
        updateTitleWidth();
        updateTitleBackground();
        onInitTitle(false);
    }

    protected void updateTitleWidth() {
        // Any value other than portrait, including an undefined orientation, takes the 240 dp
        // landscape limit.
        if(mOrientation==Configuration.ORIENTATION_PORTRAIT) {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 160));
        }else {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
        }
    }

    protected void updateTitleBackground() {
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleLayout.setTitleBackground(getResDrawableId("lib_title_background"));
        }else {
            mTitleLayout.setTitleBackground(getResDrawableId("lib_title_background_land"));
        }
    }

    /**
     * initTitle passes false, so by default the title bar is GONE; a subclass shows it by
     * overriding this, as BaseWebViewFragment does.
     */
    protected void onInitTitle(boolean isShowTitle) {
        mTitleLayout.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
    }

    /**
     * 初始化主界面
     * @param rootView 如果该fragment的根view使用后会与rootview脱离，则返回不为空值，反之则是空值
     */
    protected abstract View onInitView(View rootView);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.v(TAG, "onActivityCreated");
        // Runs after onCreateView, so onInitRequest can use the views already built.
        onInitRequest();
    }

    /**
     * 子类请求数据
     */
    protected void onInitRequest() {

    }

    /**
     * 当横竖屏切换的时候，需要子类保存布局变化之前的临时数据
     */
    protected void saveDataBeforeConfigurationChanged() {

    }

    /**
     * 当横竖屏切换的时候，需要子类恢复布局变化之后的数据
     */
    protected void restoreDataFromLastConfiguration() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog that is still showing, then releases any photo selector images.
        dismissProgressDialog();
        releaseImages();
    }

    protected void releaseImages() {
        if(mPhotoSelector!=null) {
            mPhotoSelector.releaseImages();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before the title helpers run, since both branch on mOrientation.
        mOrientation = newConfig.orientation;

        updateTitleWidth();
        updateTitleBackground();

        // 当在做横竖屏切换的时候判断网格选中项的popup框是否显示
        if(mHiddenSectionPopUp!=null && mHiddenSectionPopUp.isShowing()) {
            mHiddenSectionPopUp.hidePopupWindow();
        }

        if(mHiddenMorePopUp!=null&& mHiddenMorePopUp.isShowing()) {
            mHiddenMorePopUp.hidePopupWindow();
        }

        // 当在做横竖屏切换的时候判断确认框是否显示
        if(mConfirmDialog!=null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }

        // 当在做横竖屏切换的时候判断alert框是否显示
        if(mAlertDialog!=null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        hiddenInputKeyboard();

        // 判断横竖屏切换时是否需要切换布局,当横竖屏切换时要切换布局的时候再做布局切换操作
        if(!mIsSameLayoutBetweenLandAndPort) {
            // 横竖屏幕需要切换布局，则在数据之前先要保存一些数据
            saveDataBeforeConfigurationChanged();
            // 重新获取该界面的布局
            View view = onInitView(mFragmentRootView);
            // Same rule as in initView: only a non-null view replaces the content, so a subclass
            // that returns null has to update its existing views itself.
            if (view != null) {
                mContentView.removeAllViews();
                mContentView.addView(view);
            }
            /**
             * 横竖屏幕切换的时候恢复一些横竖屏切换之后的一些数据的获取
             */
            restoreDataFromLastConfiguration();
        }
    }

    /**
     * alert_dialog
     * @param message 对话框的文本消息
     * @param onPositiveClickListener 确定按钮监听器
     */
    protected void showAlertDialog(String message, View.OnClickListener onPositiveClickListener) {
        // Each call builds a new dialog and overwrites mAlertDialog, so rotation dismisses only
        // the latest one.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setTypeValue(AlertDialog.TypeValue.ALERT);
        builder.setPositiveButton("确定", onPositiveClickListener);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    protected void showConfirmDialog(String message) {
        // In this one-argument form the positive button calls goBack and leaves the fragment.
        showConfirmDialog(message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }

        });
    }

    protected void showConfirmDialog(String message, View.OnClickListener onPositiveClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton("确定", onPositiveClickListener);

        builder.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        // mConfirmDialog is overwritten on each call, so onConfigurationChanged dismisses only the
        // latest confirm dialog.
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }

    protected void showConfirmDialog(String message,
                                     String positiveButtonText, View.OnClickListener onPositiveClickListener,
                                     String negativeButtonText, View.OnClickListener onNegativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton(positiveButtonText, onPositiveClickListener);
        builder.setNegativeButton(negativeButtonText, onNegativeClickListener);

        // Writes the same field as the two-argument form, so both overloads share one tracked
        // dialog.
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }

    protected void showTempAccountCompleteDialog() {

    }

    protected boolean isShowTempAccountCompleteDialog() {
        return false;
    }

    /**
     * Called by the title bar's return button; subclasses override it to intercept back, as the
     * web and SMS fragments do.
     */
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        goBack(null);
    }

    protected void goBack(Bundle bundle) {
        // When the host is not a BaseActivity, nothing happens.
        if(mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).goBack(bundle);
        }
    }

    protected void finishSelf() {
        if(mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).finishSelf();
        }
    }

    protected void finishActivity() {
        // Unlike goBack, this finishes the whole activity, and only while the fragment is still
        // attached.
        if(getActivity()!=null)
            getActivity().finish();
    }


    /** 从其他fragment回来的时候的结果处理方法 */
    protected void onFragmentResult(Bundle bundle) {

    }

    protected void showMenuPopUp(View anchor) {
        // Both popups are created on first use and then reused, so onConfigurationChanged only has
        // to hide them once they exist.
        if(mHiddenSectionPopUp==null) {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if(mHiddenMorePopUp ==null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }
        mHiddenSectionPopUp.showAndHide(anchor);

        mHiddenMorePopUp.showAndHide(anchor);
    }

    /**
     * 跳转到另外一个fragment
     * @param fragmentClazz
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        ((BaseActivity)mActivity).switchFragment(fragmentClazz, bundle);
    }

    /**
     * Like the two-argument form, this casts mActivity without the instanceof check goBack uses,
     * so the host has to be a BaseActivity.
     */
    protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle, boolean isClearTop) {
        ((BaseActivity)mActivity).switchFragment(fragmentClazz, bundle, isClearTop);
    }

    /** 隐藏输入软键盘 */
    protected void hiddenInputKeyboard() {

        // Skipped when the fragment is detached, because the window token comes from
        // getActivity(). HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        if(getActivity()!=null&& mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * These lookups resolve names in the app's own package at run time; an unknown name gives id 0
     * rather than failing here.
     */
    protected int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    protected int getResStyleId(String name) {
        return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
    }

    /**
     * Returns the dimension value in pixels, not an id; getDimension throws if the name is
     * unknown.
     */
    protected float getResDimenId(String name) {
        return mContext.getResources().getDimension(mContext.getResources().getIdentifier(name, "dimen",
                mContext.getPackageName()));
    }

    protected int getResLayoutId(String name) {
        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }

    protected int getResDrawableId(String name) {
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    protected int getResViewId(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    /**
     * Returns the resolved color value, not a resource id.
     */
    protected int getResColorId(String name) {
        return mContext.getResources().getColor(mContext.getResources().getIdentifier(name, "color",
                mContext.getPackageName()));
    }

    protected int getResAnimId(String name) {
        return mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
    }

    /**
     * Throws Resources.NotFoundException for an unknown name, because getString then receives id
     * 0.
     */
    protected String getResString(String name) {
        return mContext.getResources().getString(getResId(name, "string"));
    }

    protected void scrollToTop(final ScrollView scrollView) {
        // The scroll is posted to the view's queue with a 500 ms delay rather than run at once.
        scrollView.postDelayed(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500);
    }

    /**
     * 设置本fragment在横屏或者竖屏时是否用不同的布局文件，
     * 默认情况是横竖屏布局一致，大多数的fragment都是一样，所以才这样设计，为减少代码量
     * @param isSameLayoutBetweenLandAndPort true：横竖屏布局文件一致；false：横竖屏布局文件不一致
     */
    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
        // onConfigurationChanged reads this on every rotation; with the default true, the content
        // is never rebuilt.
        mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }

    /**
     * 设置Fragment的整个背景以及Activity的整个背景为透明色
     *@param isSettingActivity true:需要activity去恢复到背景为原始状态 false:不需要activity去恢复到背景为原始状态
     */
    protected void setBackgroundTransparent(boolean isSettingActivity) {
        // #AA000000 is black with alpha 0xAA (170 of 255), so the root becomes a semi-transparent
        // dark layer.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        // The activity cast is unchecked, so passing true needs a BaseActivity host.
        if(isSettingActivity)
            ((BaseActivity) getActivity()).setBackgroundTransparent();
    }


    protected void dismissProgressDialog() {
        if(mDialog!=null&& mDialog.isShowing())
            mDialog.dismiss();
    }

    protected void showProgressDialog(String message) {
        // One dialog is created on first use and reused; later calls only change its message and
        // show it if it is hidden.
        if(mDialog==null) {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(message);
        if(mDialog!=null && !mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * 复制文字到粘贴板
     * @param content 需要复制到粘贴板上的内容
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("NewApi")
    protected void copyToClipBoard(String content) {
        // Below HONEYCOMB the user only sees a toast, and nothing is copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ToastUtils.showToast(mContext, "系统不支持剪贴板！");
            return;
        }
        // Null or empty content is ignored with no message. Otherwise the text is set through
        // android.text.ClipboardManager and confirmed with an alert that has no click listener.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
            showAlertDialog("已经复制到剪贴板了！", null);
        }
    }

}
