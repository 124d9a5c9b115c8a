/*
 * Hosts the payment screens as a stack of fragments inside one activity. onCreate signals the pay
 * manager's notifyPayEnd, registers the activity in ActivityStack, applies the orientation and
 * full-screen settings held by JaldaNixPayManager, lets a subclass read its intent, restores a
 * saved fragment class and arguments, then inflates the base layout and calls the subclass's
 * loadContent. switchFragment pushes a fragment over the current one through the inner
 * FragmentNavigator, and goBack pops it. The back key, onBackPressed and non-OK activity results
 * are all handed to the top fragment, which must be a BaseFragment.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.ActivityStack;
import com.evdavan.pay.PaymentSdk;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.ui.view.ResizeLayout;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {
    protected Class<? extends Fragment> fragmentClass;
    protected Bundle fragmentArgs = new Bundle();
    private JaldaNixPayManager payManager;
    private final int defaultState = 0;
    private int mOrientation;
    private InputMethodManager mInputMethodManager;
    private FragmentManager fragmentManager;
    private FragmentNavigator navigator;
    protected Context mContext;
    protected ResizeLayout resizeLayout;
    protected int contentId;
    /**
     * Defaults to true, so onConfigurationChanged reloads content only after a subclass passes
     * false to the setter above.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
        this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: loadContent builds the content anew from the saved
        // class and arguments, and the navigator's stack holds only what it added.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mContext must be set before initFromIntent, which passes it to
        // JaldaNixPayManager.getInstance.
        mContext = this;
        JaldaNixPayManager.getInstance(mContext).notifyPayEnd();
        ActivityStack.getInstance().add(this);
        initFromIntent(getIntent());
        // Runs after initFromIntent so that a saved fragment class and arguments replace whatever
        // handleIntent took from the intent.
        restoreFragmentState(savedInstanceState);
        // Comes last because it ends in loadContent, which needs the fragment manager set in
        // initFromIntent and the final fragmentClass and fragmentArgs.
        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentClazz", fragmentClass);
        outState.putBundle("fragmentBundle", fragmentArgs);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this after onStart, so loadContent in onCreate has already run;
        // values restored here only matter for later loadContent calls, such as a configuration
        // reload.
        restoreFragmentState(savedInstanceState);
    }

    private void restoreFragmentState(Bundle bundle) {
        // Only a bundle written by onSaveInstanceState has this key; a null or other bundle leaves
        // the intent's values in place.
        if (bundle != null && bundle.containsKey("fragmentClazz")) {
            fragmentClass = (Class<? extends Fragment>) bundle.getSerializable("fragmentClazz");
            fragmentArgs = bundle.getBundle("fragmentBundle");
        }
    }

    private void initFromIntent(Intent intent) {
        fragmentManager = getSupportFragmentManager();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mOrientation = this.getResources().getConfiguration().orientation;
        payManager = JaldaNixPayManager.getInstance(mContext);
        applyScreenOrientation(payManager.getScreenOrientation());
        applyFullScreen(payManager.isFullScreen());
        handleIntent(intent);
    }

    // maps the configured orientation mode to an activity orientation; other values leave it unchanged
    private void applyScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case PaymentSdk.SCREEN_ORIENTATION_LAND:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case PaymentSdk.SCREEN_ORIENTATION_SENSOR_LAND:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case PaymentSdk.SCREEN_ORIENTATION_PORT:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case PaymentSdk.SCREEN_ORIENTATION_SENSOR_PORT:
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            default:
                break;
        }
    }

    /**
     * Changes the window attributes and writes them back with setAttributes so the window applies
     * the flag; each branch also sets its own soft-input mode.
     */
    private void applyFullScreen(boolean full) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (full) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().setSoftInputMode(34);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().setSoftInputMode(18);
        }
    }

    private void initLayout() {
        // A fresh navigator starts with an empty stack, so the first fragment loadContent shows
        // becomes the bottom entry that goBack never pops.
        navigator = new FragmentNavigator(0);
        // The base layout is looked up by resource name at run time, and its root must be a
        // ResizeLayout or the cast fails.
        resizeLayout = (ResizeLayout) getLayoutInflater().inflate(getResId("pay_activity_base_layout", "layout"), null);
        setContentView(resizeLayout);
        // Fragments are added into this container; the navigator's own id field is not used for
        // it.
        contentId = getResId("content_layout", "id");
        loadContent();
    }

    protected void handleIntent(Intent intent) {
    }

    protected abstract void loadContent();

    protected void saveDataBeforeConfigurationChanged() {

    }

    protected void restoreDataFromLastConfiguration() {

    }

    protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle args) {
        hiddenInputKeyboard();
        // A null class closes the activity instead of showing anything; the keyboard is hidden
        // first in both cases.
        if (fragmentClazz == null) {
            finishSelf();
            return;
        }
        navigator.showFragment(fragmentClazz, args);
    }

    /**
     * The result reaches the fragment that becomes the top through onFragmentResult; with only one
     * fragment on the stack the activity finishes and the result is dropped.
     */
    protected void goBack(Bundle result) {
        hiddenInputKeyboard();
        navigator.navigateBack(result);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        // Reloading runs in a fixed order: the subclass saves its data, loadContent builds the
        // content again, and only then is the data put back.
        if (!mIsSameLayoutBetweenLandAndPort) {
            hiddenInputKeyboard();
            saveDataBeforeConfigurationChanged();
            loadContent();
            restoreDataFromLastConfiguration();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hiddenInputKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    protected void hiddenInputKeyboard() {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result from a started activity closes this one with RESULT_OK too; other results
        // go to the top fragment, which needs a non-empty stack.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finishSelf();
            return;
        }
        BaseFragment currentFragment = currentPage();
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here by returning true and sent to the top fragment, the same
                // place onBackPressed below sends it.
                currentPage().onBackPressed();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        currentPage().onBackPressed();
    }

    protected BaseFragment currentPage() {
        // Assumes the stack is not empty and its top is a BaseFragment; peek on an empty Stack
        // throws EmptyStackException.
        return (BaseFragment) navigator.stack.peek().fragment;
    }

    /**
     * Subclasses override this to add work when the activity closes; switchFragment, navigateBack
     * and onActivityResult all close through it.
     */
    public void finishSelf() {
        finish();
    }

    protected int getResId(String resName, String type) {
        return getResources().getIdentifier(resName, type, getPackageName());
    }

    /**
     * Keeps a Stack of entries in the order fragments were added to contentId; each fragment is
     * added over the one below, which stays in the container until popped.
     */
    private class FragmentNavigator {

        private String tag;
        private View view;
        private int id;
        private Stack<StackEntry> stack = new Stack<StackEntry>();

        private FragmentNavigator(int id) {
            this.id = id;
        }

        private void showFragment(Class<? extends Fragment> fragmentClazz, Bundle args) {
            StackEntry entry = new StackEntry();
            // The fragment comes from DynamicFixManager's instantiateFragment with the class, this
            // activity and the arguments; the tag is the class's canonical name.
            entry.fragment = DynamicFixManager.getInstance().instantiateFragment(fragmentClazz, BaseActivity.this, args);
            entry.tag = fragmentClazz.getCanonicalName();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The covered fragment has its onPause called directly, without a FragmentManager
            // state change, and is removed only later by popTop.
            if (!stack.empty()) {
                stack.peek().fragment.onPause();
            }
            transaction.add(contentId, entry.fragment);
            transaction.commitAllowingStateLoss();
            // Running the transaction at once keeps the FragmentManager in step with the push on
            // the next line; commitAllowingStateLoss lets it run even after the activity's state
            // was saved.
            fragmentManager.executePendingTransactions();
            stack.push(entry);
        }


        private boolean navigateBack(Bundle result) {
            // For example, with two entries the top is removed and the first shown again,
            // returning true; with one entry the activity finishes and false is returned.
            if (stack.size() > 1) {
                popTop();
                resumeTop(result);
                return true;
            } else {
                finishSelf();
                return false;
            }
        }

        private void resumeTop(Bundle result) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = stack.peek().fragment;
            // Only a BaseFragment receives a result, and only a non-null one; onResume is then
            // called directly before the fragment is shown.
            if(fragment instanceof BaseFragment){
                if(result!=null){
                    ((BaseFragment)fragment).onFragmentResult(result);
                }
            }
            fragment.onResume();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        private void popTop() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // pop removes the entry and supplies the fragment to remove in one step, so the stack
            // and the FragmentManager stay in step.
            transaction.remove(stack.pop().fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        private class StackEntry {
            private Fragment fragment;
            private String tag;

            @Override
            public boolean equals(Object o) {
                // Entries count as equal when their tags, the canonical names of their fragment
                // classes, match.
                return tag.equals(((StackEntry) o).tag);
            }
        }
    }
}
