/*
 * Base for SDK activities that show fragments. On create it registers with ActivityTracker,
 * applies the platform's orientation and fullscreen settings, inflates the root layout and calls
 * the subclass's loadFragment. Fragments live in FragmentSlot objects, each a stack whose top is
 * shown. switchFragment pushes onto the current slot, goBack pops or finishes, and switchToSlot
 * swaps between slots built by setSlots. The fragment class and bundle survive recreation, and the
 * back key and results go to the top fragment.
 */
package com.jaldanix.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.view.ResizeLayout;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {
	static final String  KEY_FRAGMENT_CLAZZ = "fragmentClazz", KEY_FRAGMENT_BUNDLE = "fragmentBundle";
	protected CorePlatform mCorePlatform;

	private static final String TAG = "BaseActivity";
	protected Context mContext;
	private int contentLayoutId;

	private FragmentSlot switcher;
	private SparseArray<FragmentSlot> fragmentSlots;
	private ResizeLayout rootLayout;
	private InputMethodManager mInputMethodManager;
	private FragmentManager fragmentManager;
	/**
	 * Set by readIntent and possibly replaced by saved state before loadFragment runs; a null
	 * value makes switchFragment finish the activity.
	 */
	protected Class<? extends Fragment> fragmentClazz;
	protected Bundle fragmentBundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: loadFragment builds the content anew from the saved
		// class and arguments.
		super.onCreate(null);
		// Order matters here. initCore sets mContext, which setupWindow hands to the platform, and
		// it runs readIntent, whose values restoreState may then override. setupWindow must
		// precede initLayout because requestWindowFeature has to be called before setContentView.
		initCore(getIntent());
		setupWindow();
		createSwitcher();
		restoreState(savedInstanceState);
		initLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//绑定需要序列化的都序列化
		outState.putSerializable(KEY_FRAGMENT_CLAZZ, fragmentClazz);
		outState.putBundle(KEY_FRAGMENT_BUNDLE, fragmentBundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	private void restoreState(Bundle savedInstanceState){
		if(savedInstanceState==null||!savedInstanceState.containsKey(KEY_FRAGMENT_CLAZZ))
			return;
		fragmentClazz = (Class<? extends Fragment>) savedInstanceState.getSerializable(KEY_FRAGMENT_CLAZZ);//接收序列化
		fragmentBundle = savedInstanceState.getBundle(KEY_FRAGMENT_BUNDLE);
	}
	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setOrientation(JaldaNixPlatform.getInstance().getScreenOrientation(mContext));
		setFullScreen(JaldaNixPlatform.getInstance().isFullScreen(mContext));
	}

	protected void setOrientation(int orientation){
		switch (orientation){
			case JaldaNixPlatform.SCREEN_ORIENTATION_LAND:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case JaldaNixPlatform.SCREEN_ORIENTATION_SENSOR_LAND:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case JaldaNixPlatform.SCREEN_ORIENTATION_PORT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case JaldaNixPlatform.SCREEN_ORIENTATION_SENSOR_PORT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			default:
				break;
		}
	}

	private void setFullScreen(boolean fullscreen){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Fullscreen windows pan for the keyboard while other windows resize, and both start with
		// the keyboard hidden; this replaces the soft-input mode set earlier in setupWindow.
		if (fullscreen ) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
			getWindow().setAttributes(params);  
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}else
		{
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			getWindow().setAttributes(params); 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	private void initCore(Intent intent) {
		ActivityTracker.getInstance().register(this);//注册到集合里面
		mContext = this;
		fragmentSlots = new SparseArray<FragmentSlot>();
		fragmentManager = getSupportFragmentManager();
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mCorePlatform = CorePlatform.getInstance();
		readIntent(intent);
	}
	protected void readIntent(Intent intent){}

	private void createSwitcher() {
		// The first slot has ID_NONE and is never put into fragmentSlots, so switchToSlot cannot
		// select it again.
		switcher = new FragmentSlot(FragmentSlot.ID_NONE);
	}

	private void initLayout() {
		// The layout and the id are looked up by name in the app's package; getIdentifier returns
		// 0 when a name is missing.
		rootLayout = (ResizeLayout)getLayoutInflater().inflate(getResId("lib_activity_base_layout", "layout"), null);
		setContentView(rootLayout);
		contentLayoutId = getResId("content_layout", "id");
		loadFragment();
	}

	protected int getResId(String resName, String type) {
		return getResources().getIdentifier(resName, type, getPackageName());
	}

	protected abstract void loadFragment();

	protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle args) {
		switchFragment(fragmentClazz, args, false);
	}

	protected void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle args, boolean clearTop) {
		hiddenInputKeyboard();
		// A null class, for example one left by a missing Intent extra, closes the activity.
		if (fragmentClazz == null) {
			finishSelf();
		} else {
			switcher.switchTo(fragmentClazz, args,  clearTop);
		}
	}

	private void hiddenInputKeyboard() {
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void finishSelf() {
		finish();
	}



	protected void goBack(Bundle resultData) {
		hiddenInputKeyboard();
		// The current slot pops its top fragment and hands resultData to the fragment beneath; if
		// only one fragment remains, the activity finishes instead.
		switcher.goBack(resultData);

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//横竖屏切换时切换到同一布局，则不需要重载所有布局，只需重新设置contentView时会触发到onResume()/onPause()
		if(!mIsSameLayoutBetweenLandAndPort) {
			hiddenInputKeyboard();
			loadFragment();
		}
	}

	private boolean mIsSameLayoutBetweenLandAndPort = true;

	protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
		this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
	}

	public void setBackgroundTransparent(){
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result closes this activity with RESULT_OK; every other result goes to
		// the current top fragment.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finishSelf();
		} else {
			currentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hiddenInputKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hiddenInputKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.getInstance().unregister(this);//销毁了就取消注册
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		currentFragment().onBackPressed();
	}

	protected BaseFragment currentFragment(){
		// Every fragment on the current slot's stack is expected to extend BaseFragment; the top
		// entry is the visible one.
		return (BaseFragment)switcher.fragmentStack.peek().fragment;
	}

	protected void switchToSlot(int fragmentSlotId){
		// Only slots made by setSlots can be found, and choosing the current slot does nothing.
		// Hiding the old slot and showing the new one happen in a single transaction that runs at
		// once, so switcher changes only after the fragments are in place.
		FragmentSlot slot = fragmentSlots.get(fragmentSlotId);
		if(switcher == slot)
			return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(switcher != null)
			switcher.detachFrom(transaction);
		slot.attachTo(transaction);
		transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		switcher = slot;
	}

	protected void setTransitionAnim(int enterAnim, int exitAnim){
		// Transition overrides are skipped on API level 4 and below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * Clearing switcher makes the next switchToSlot attach a slot without detaching one. The
	 * arrays are read by the index of ids, so each must be at least as long as ids.
	 */
	protected void setSlots(int contentLayoutId, int[] ids, Class<? extends Fragment>[] pages, Bundle[] arguments, View[] views){
		this.contentLayoutId = contentLayoutId;
		switcher = null;
		initSlots(ids, pages, arguments, views);
	}

	private void initSlots(int[] ids, Class<? extends Fragment>[] pages, Bundle[] arguments, View[] views){
		for(int i=0; i<ids.length; i++){
			// A new id gets a slot whose first fragment is built right away. A known id keeps its
			// stack and only takes the new view, flagged so its fragment is reattached on the next
			// attach.
			if(fragmentSlots.get(ids[i]) == null)
				fragmentSlots.put(ids[i], new FragmentSlot(ids[i], pages[i], arguments[i], views[i], false));
			else{
				fragmentSlots.get(ids[i]).setView(views[i]);
				fragmentSlots.get(ids[i]).setNeedsReattach(true);
			}
		}
	}

	/**
	 * One content area: a stack whose top fragment is the one shown, plus a view that is marked
	 * selected while the slot is active.
	 */
	private final class FragmentSlot {
		private static final int ID_NONE = 0;

		private int  id = ID_NONE;
		private Class<? extends Fragment> slotClazz;
		private Bundle slotBundle;
		private View view;
		private boolean needsReattach;
		private Stack<FragmentEntry> fragmentStack = new Stack<FragmentEntry>();

		private FragmentSlot(int id){
			this.id = id;
		}

		private FragmentSlot(int id, Class<? extends Fragment> slotClazz, Bundle slotBundle, View view, boolean needsReattach){
			this.id = id;
			this.slotClazz = slotClazz;
			this.slotBundle = slotBundle;
			this.view = view;
			this.needsReattach = needsReattach;
			init();
		}

		private void init(){
			FragmentEntry en = new FragmentEntry();
			en.tag = slotClazz.getCanonicalName();
			en.fragment = Fragment.instantiate(BaseActivity.this, slotClazz.getCanonicalName(), slotBundle);
			fragmentStack.push(en);
		}

		public void setNeedsReattach(boolean needsReattach) {
			this.needsReattach = needsReattach;
		}

		public void setView(View view) {
			this.view = view;
		}

		private void attachTo(FragmentTransaction transaction){
			view.setSelected(true);
			FragmentEntry en = fragmentStack.peek();
			Fragment fs = en.fragment;
			// An already added fragment is shown again. If needsReattach is set, it is detached
			// and reattached first to rebuild its view; otherwise it gets a direct onResume. A
			// fragment not yet added is added under its tag.
			if(fs.isAdded()){
				if(needsReattach) {
					transaction.detach(fs);
					transaction.attach(fs);
					needsReattach = false;
				}else{
					fs.onResume();
				}
				transaction.show(fs);
			}else{
				if(!fs.isAdded()){
					transaction.add(contentLayoutId, fs, en.tag);
				}
			}
		}

		private void detachFrom(FragmentTransaction transaction){
			view.setSelected(false);
			// This runs on the outgoing slot, which is switcher at that moment, so it hides and
			// pauses the slot's own top fragment.
			transaction.hide(switcher.currentFragment());
			switcher.currentFragment().onPause();
		}

		private Fragment currentFragment() {
			return fragmentStack.peek().fragment;
		}

		private void switchTo(Class<? extends Fragment> slotClazz, Bundle slotBundle, boolean isClearTop) {
			FragmentEntry en = new FragmentEntry();
			// A fresh fragment is always created through DynamicFixManager, and the entry's tag is
			// the class's canonical name.
			en.fragment = DynamicFixManager.getInstance().instantiateFragment(slotClazz, BaseActivity.this, slotBundle);
			en.tag = slotClazz.getCanonicalName();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// With clearTop, an entry of the same class is removed together with everything above
			// it, so the new instance replaces it. For example, with stack A,B,C, switchTo(B,
			// true) removes C and B, then pushes a new B onto A.
			if(isClearTop && fragmentStack.contains(en)){
				while(!fragmentStack.empty() && !fragmentStack.peek().equals(en))
					transaction.remove(fragmentStack.pop().fragment);
				transaction.remove(fragmentStack.pop().fragment);
			}
			// The fragment beneath is only paused, not hidden or removed, so it stays in the
			// container under the new one.
			if(!fragmentStack.empty())
				fragmentStack.peek().fragment.onPause();
			transaction.add(contentLayoutId, en.fragment);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			fragmentStack.push(en);
		}

		private void switchTo(Class<? extends Fragment> slotClazz, Bundle slotBundle){
			switchTo(slotClazz, slotBundle,false);
		}

		private boolean goBack(Bundle resultData){
			if (fragmentStack.size() > 1) {
				popTop();
				deliverResult(resultData);
				return true;
			} else {
				finishSelf();
				return false;
			}
		}

		private void deliverResult(Bundle resultData){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment fs = fragmentStack.peek().fragment;
			// resultData reaches the revealed fragment only if it is a BaseFragment and the data
			// is non-null; the fragment is resumed and shown either way.
			if(fs instanceof BaseFragment && resultData != null)
                ((BaseFragment)fs).onFragmentResult(resultData);
			fs.onResume();

			transaction.show(fs);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		private void popTop(){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragmentStack.pop().fragment);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}


		/**
		 * equals compares tags alone, which is what lets clearTop find an earlier instance of the
		 * same fragment class.
		 */
		private final class FragmentEntry {
			private String tag;
			private Fragment fragment;

			@Override
			public boolean equals(Object o) {
				if (this == o)
					return true;
				if (o == null || getClass() != o.getClass())
					return false;

				FragmentEntry that = (FragmentEntry) o;

				if (tag != null ? !tag.equals(that.tag) : that.tag != null)
					return false;

				return true;
			}

			@Override
			public int hashCode() {
				int result = fragment != null ? fragment.hashCode() : 0;
				result = 31 * result + (tag != null ? tag.hashCode() : 0);
				return result;
			}


		}
	}
}
