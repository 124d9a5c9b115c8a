/*
 * Base of the window that shows the floating logo. Subclasses set windowManager, rootView and
 * layoutParams; showFloatView then adds rootView, updatePosition moves it and removeView takes it
 * off. The animation and menu methods are defaults for subclasses to override.
 */
package com.jaldanix.sdk.floatwindow;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

abstract class AbstractFloatViewGroup {

    protected Context mContext;
    protected WindowManager windowManager; 
    protected ViewGroup rootView;
    protected LayoutParams layoutParams;
    
    
    public ViewGroup getRootView() {
		return rootView;
	}
    
	protected LayoutParams getLayoutParams() {
		return layoutParams;
	}

	protected void setLayoutParams(LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public void cancelAnimation() {}
	
	public boolean isAnimating() {
		return false;
	}

	/** Whether the spread menu is showing. */
	public boolean isExpanded() {
		return false;
	}

	/** Folds the spread menu away at once. */
	public void collapse() {}

    protected void updatePosition(int x,int y){
        // The position is stored even when no view is attached, so a later showFloatView uses it;
        // layoutParams must already be set.
        layoutParams.x = x;
        layoutParams.y = y;
        
        if(rootView != null){        	
        	windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    protected void showFloatView(){
        windowManager.addView(rootView,layoutParams);
    }

    protected void removeView(){
    	// Only an attached view is removed, because the window manager throws for one it does not
    	// hold. Nulling rootView turns a second call into a no-op and keeps later updatePosition
    	// calls from reaching the window manager.
    	if (rootView != null && rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
			rootView = null;
		}
    }
}
