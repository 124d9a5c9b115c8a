/*
 * Base for the app's fragments. onCreate caches the hosting Activity, its context and the input
 * method service, then calls the onInitData hook. onCreateView inflates a shared root layout
 * holding a title bar and a content frame, and places whatever onInitView returns into that frame.
 * Navigation calls forward to the host when it is a BaseActivity. Resource helpers resolve names
 * to ids at run time through getIdentifier with the context's package name. Since mContext is set
 * only in onCreate, every resource helper and dialog method needs onCreate to have run first.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.jaldanix.pay.ui.view.AlertDialog;
import com.jaldanix.pay.ui.view.ResizeLayout;
import com.jaldanix.pay.ui.view.TitleLayout;
import com.jaldanix.pay.util.Logger;

/**
 * 所有Fragment的基类，所有Fragment继承于此类
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    /**
     * Set in onCreate; goBack and finishSelf act only when it is a BaseActivity, and otherwise do
     * nothing.
     */
    public Activity mActivity;
    /**
     * 公用所有的Fragment根部业，包含TitleLayout和基类FrameLayout，其他的Fragment只需要把mContentView中填充即可维持统一性
     */
    public ResizeLayout rootLayout;
    /**
     * The frame inside rootLayout that receives the view returned by onInitView; it is cleared
     * before each fill, so only the latest content view stays in it.
     */
    public FrameLayout mContentView;

    public TitleLayout titleLayout;

    /**
     * Holds only the dialog most recently built by showTwoButtonDialog, since each call replaces
     * it; onConfigurationChanged re-shows it if it is visible.
     */
    public AlertDialog alertDialog;

    /**
     * Written only in onConfigurationChanged, so it stays 0 until the first configuration change
     * reaches this fragment.
     */
    public int mOrientation;

    public Context mContext;
    
    /**
     * Fetched in onCreate and used by hiddenInputKeyboard to close the soft keyboard.
     */
    public InputMethodManager mInputMethodManager;
    /**
     * 默认所有布局横竖屏同一个
     */
    public boolean mIsSameLayoutBetweenLandAndPort = true;

    /**
     * Passing false makes onConfigurationChanged rebuild the content view through onInitView on
     * each rotation.
     */
    protected void setIsSameLayoutBetweenLandAndPort(
            boolean isSameLayoutBetweenLandAndPort) {
        mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "onCreate");
        // Both are set before onInitData runs, so a subclass's onInitData can already use
        // mContext.
        mContext = getActivity();
        mActivity = getActivity();
        mInputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs before onCreateView, so data loaded here is ready when onInitView builds the UI.
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.v(TAG, "onCreateView");
        setupLayout(inflater, container);
        // The fragment's view is always the shared root, with the subclass view nested inside
        // mContentView.
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.v(TAG, "onActivityCreated");
    }

    /**
     * 加载基础布局并填充内容view
     */
    protected void setupLayout(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false because the fragment manager attaches the returned view; container
        // is passed only so the root's layout params are applied.
        rootLayout =
                (ResizeLayout) inflater.inflate(getResLayoutId("pay_fragment_base_layout"), container, false);

        mContentView =
                (FrameLayout) rootLayout.findViewById(getResViewId("content_layout"));

        titleLayout =
                (TitleLayout) rootLayout.findViewById(getResViewId("title_layout"));

        // initTitle runs before onInitView, so a subclass's onInitTitle override sees fields set
        // in onInitData but not views created in onInitView.
        initTitle();
        View contentView = onInitView(rootLayout);
        // With a null result the frame keeps whatever the base layout placed in it.
        if (contentView != null) {
            mContentView.removeAllViews();
            mContentView.addView(contentView);
        }
    }

    /**
     * 初始化标题栏
     */
    protected void initTitle() {
        // The default return button routes through onBackPressed, so subclasses that override it
        // change this button's behavior too.
        titleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //默认隐藏标题菜单栏
        onInitTitle(false);
    }

    /**
     * 初始化数据，在onCreate中执行
     */
    protected void onInitData() {
    }

    /**
     * 初始化所有UI, 在onCreateView中执行
     * 
     * @param rootView 根 view
     * @return 需要显示的主 view
     */
    protected abstract View onInitView(View rootView);

    /**
     * 初始化标题栏
     *
     * @param isShowTitle 是否显示顶部标题栏，true 显示
     */
    protected void onInitTitle(boolean isShowTitle) {
    	// GONE removes the title bar from layout, so the content frame takes up its space.
    	titleLayout.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
    }

    /**
     * 横竖屏布局不同时，在重新初始化view之前保存数据
     */
    protected void saveDataBeforeConfigurationChanged() {
    }

    /**
     * 横竖屏布局不同时，在重新初始化view之后恢复数据
     */
    protected void restoreDataFromLastConfiguration() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mOrientation = newConfig.orientation;
        
        // The same dialog instance is closed and shown again after the configuration change.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
        //隐藏键盘
        hiddenInputKeyboard();

        // Only when layouts differ: onInitView is called again on the same rootLayout, so it must
        // tolerate running more than once, with the save and restore hooks around it.
        if (!mIsSameLayoutBetweenLandAndPort) {
            saveDataBeforeConfigurationChanged();
            View contentView = onInitView(rootLayout);
            if (contentView != null) {
                mContentView.removeAllViews();
                mContentView.addView(contentView);
            }
            restoreDataFromLastConfiguration();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hiddenInputKeyboard() {
        // getActivity is null once the fragment is detached, and nothing is hidden then.
        if ((getActivity() != null) && mInputMethodManager.isActive()) {
            // The decor view's window token targets the whole window, whichever view has focus;
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showExitConfirm(String msg) {
        // Confirming leaves through goBack; the cancel button only closes the dialog.
        showAlertDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * 显示私有类型的dialog
     *
     * @param msg 提示信息
     * @param onPositiveListener 点击确定后的回调，如果只是关闭则设置为null，否则为对应的实现
     * */
    protected void showAlertDialog(String msg, final View.OnClickListener onPositiveListener) {
        // Uses fixed confirm and cancel labels; a null listener leaves the button as a plain
        // close.
        showTwoButtonDialog(msg, "确定", onPositiveListener, "取消", null);
    }

    /**
     * 显示拥有两个按钮的dialog
     * */
    protected void showTwoButtonDialog(String msg,
                                       String positiveButtonContent,
                                       final View.OnClickListener onPositiveListener,
                                       String negativeButtonContent,
                                       final View.OnClickListener onNegativeListener) {
        // The dialog style is looked up by name in this package's resources.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext, getResStyleId("PayDialog"));

        builder.setAlertMessage(msg);
        builder.setPositiveButton(positiveButtonContent, onPositiveListener);
        builder.setNegativeButton(negativeButtonContent, onNegativeListener);
        alertDialog = builder.create();
        // Touching outside does not close it, so the user must choose a button or press back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 点击返回键
     *
     */
    public void onBackPressed() {
        // Subclasses override this to intercept the back action before leaving.
        goBack();
    }

    /**
     * 返回上一层级的fragment
     *
     */
    protected void goBack() {
        // The no-argument form is what subclasses override; it passes no data back.
        goBack(null);
    }

    /**
     * 销毁当前的Fragment界面，回到前一个Fragment
     *
     * @param args 需要传递的参数
     */
    protected void goBack(Bundle args) {
        // Hands the args to the host's goBack; with any other host type the call is ignored.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).goBack(args);
        }
    }

    protected void finishSelf() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).finishSelf();
        }
    }

    protected void finishActivity() {
        // Finishes the whole host Activity, not only this fragment; it is skipped once detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Empty hook for subclasses that receive a Bundle from another fragment.
     */
    protected void onFragmentResult(Bundle data) {
    }

    /**
     * 切换到指定的Fragment
     *
     * @param targetClass 目标Fragment
     * @param args 需要传递的参数
     */
    protected void switchFragment(Class<? extends Fragment> targetClass, Bundle args) {
        
    	((BaseActivity) mActivity).switchFragment(targetClass, args);
    }

    /**
     * 根据资源名称和类型获取id
     */
    protected int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type,
                mContext.getPackageName());
    }

    /**
     * 获取style id
     */
    protected int getResStyleId(String name) {
        return mContext.getResources().getIdentifier(name, "style",
                mContext.getPackageName());
    }
    
    /**
     * 根据字段名称获取layout id, 字段位于layout目录下
     */
    protected int getResLayoutId(String name) {
        return mContext.getResources().getIdentifier(name, "layout",
                mContext.getPackageName());
    }

    /**
     * 根据字段名称获取drawable id, 字段位于drawable目录下
     */
    protected int getResDrawableId(String name) {
        return mContext.getResources().getIdentifier(name, "drawable",
                mContext.getPackageName());
    }

    /**
     * 根据字段名称获取view id
     */
    protected int getResViewId(String name) {
        return mContext.getResources().getIdentifier(name, "id",
                mContext.getPackageName());
    }
    
    /**
     * 根据字段名称获取color
     */
    protected int getResColorId(String name) {
        // Returns the resolved color value as an ARGB int, not the resource id.
        return mContext.getResources().getColor(mContext.getResources().getIdentifier(name, "color",
                mContext.getPackageName()));
    }


    /**
     * Returns the id of an anim resource, or 0 when the name is absent.
     */
    protected int getResAnimId(String name) {
        return mContext.getResources().getIdentifier(name, "anim",
                mContext.getPackageName());
    }

    /**
     * 根据字段名称获取string
     */
    protected String getResString(String name) {
        // getString throws Resources.NotFoundException if the lookup returned 0.
        return mContext.getResources().getString(
                getResId(name, "string"));
    }
    
}
