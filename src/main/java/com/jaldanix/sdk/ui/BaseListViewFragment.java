/*
 * Fragment base that places a list from lib_fragment_general_listview into BaseFragment's content
 * area and registers itself as the list's scroll listener. View injection fills the @Tag fields
 * before setupListView runs, which then calls the empty setupAdapter hook; the scroll callbacks
 * are empty so subclasses can override them.
 */
package com.jaldanix.sdk.ui;

import android.view.View;
import android.widget.AbsListView;

import com.jaldanix.sdk.annotation.Marked;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.ui.view.RefreshListView;
import com.jaldanix.sdk.util.ViewInjector;

@Marked
public class BaseListViewFragment extends BaseFragment implements AbsListView.OnScrollListener{

    @Tag(name = "lib_listview", value = "id")
    protected RefreshListView listView;
    @Tag(name = "lib_no_content_layout", value = "id")
    protected View noContentView;

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_general_listview"), null);
        // setupListView uses listView right after, so injection has to come first.
        ViewInjector.injectViewsToBase(this, view);
        setupListView();
        return view;

    }

    private void setupListView() {
        listView.setOnScrollListener(this);
        setupAdapter();
    }

    protected void setupAdapter() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
