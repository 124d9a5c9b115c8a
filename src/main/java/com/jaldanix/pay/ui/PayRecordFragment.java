/*
 * Shows the user's pay records one page at a time, with previous, next and jump-to-page controls.
 * The PageCache from the manager holds the total count and every loaded page. A turn or jump shows
 * the page straight from the cache when it is there; otherwise a PageLoadTask queries the orders
 * and stores the reply as that page. The loading flag blocks a second load while one runs.
 * currentPage keeps the page shown before the request so a failed load can restore it.
 * updatePageInfo redraws the label and button states after each change.
 */
package com.jaldanix.pay.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.pay.annotation.PayKey;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.http.ApiRequest;
import com.jaldanix.pay.http.ResultCodes;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.util.DisplayUtil;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.ToastUtils;
import com.jaldanix.pay.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayRecordFragment extends BaseFragment
{
  private static final int DIRECTION_NEXT = 0;
  private static final int DIRECTION_PREVIOUS = 1;
  private static final String TAG = "PayRecordFragment";
  private RecordAdapter adapter;
  /**
   * Page shown before the latest turn or jump; handleResponse restores it when a load returns no
   * records.
   */
  private int currentPage;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  /**
   * Set in the PageLoadTask constructor and cleared in handleResponse. While true, turnPage and
   * the page dialog only show a toast.
   */
  private boolean loading;
  private PageCache pageCache;
  /**
   * Computed once in onInitData from the cache's record count. It is 0 when there is no cache or
   * no records.
   */
  private int pageCount;
  /**
   * Page asked for by the last turnPage call.
   */
  private int targetPage;

  @PayKey(key="last_page_layout", value="id")
  private View lastPageLayout;

  @PayKey(key="next_page_layout", value="id")
  private View nextPageLayout;

  @PayKey(key="payrecord", value="id")
  private ListView mListView;

  @PayKey(key="select_page_layout", value="id")
  private View selectPageLayout;

  @PayKey(key="select_page_view", value="id")
  private TextView selectPageView;

  /**
   * Runs at the end of onInitView, after injection, and draws the first page label.
   */
  private void bindEvents()
  {
    this.lastPageLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PayRecordFragment.this.turnPage(DIRECTION_PREVIOUS);
      }
    });
    this.nextPageLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PayRecordFragment.this.turnPage(DIRECTION_NEXT);
      }
    });
    this.selectPageLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PayRecordFragment.this.createPageSelectDialog().show();
      }
    });
    updatePageInfo();
  }

  /**
   * Builds a new dialog, 300 dp wide, on each tap. It asks for a page number and closes only
   * through its buttons, not by an outside touch.
   */
  private Dialog createPageSelectDialog()
  {
    final Dialog dialog = new Dialog(this.mContext, getResStyleId("PayDialog"));
    View dialogView = this.mActivity.getLayoutInflater().inflate(getResLayoutId("pay_dialog_page_select"), null);
    final PageSelectViews pageSelectViews = new PageSelectViews();
    ViewInjector.inject(pageSelectViews, dialogView);
    dialog.setContentView(dialogView);
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.width = DisplayUtil.dp2px(this.mContext, 300);
    window.setAttributes(layoutParams);
    pageSelectViews.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The keyboard is closed before the dialog goes so it does not stay over the list.
        PayRecordFragment.this.mInputMethodManager.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // As in turnPage, no second page load starts while one runs.
        if (PayRecordFragment.this.loading)
        {
          ToastUtils.show(PayRecordFragment.this.mContext, getResString("get_pay_order_info_loading"));
          return;
        }
        // Saved before parsing so that a failed PageLoadTask can return to the page shown now.
        PayRecordFragment.this.currentPage = PayRecordFragment.this.pageCache.getCurrentPage();
        try
        {
          // Empty or non-numeric text throws NumberFormatException, caught below. Example: with
          // pageCount 5, entering 7 or 0 keeps the dialog open with a toast, while entering 3
          // closes it.
          int page = Integer.parseInt(pageSelectViews.pageNumInput.getText().toString().trim());
          if ((page < 1) || (page > PayRecordFragment.this.pageCount))
          {
            ToastUtils.show(PayRecordFragment.this.mContext, "请输入正确的页数！");
            return;
          }
          dialog.dismiss();
          // Cached pages are shown directly, others are requested
          if (PayRecordFragment.this.pageCache.getRecords(page) != null)
          {
            PayRecordFragment.this.pageCache.setCurrentPage(page);
            PayRecordFragment.this.refreshList();
            PayRecordFragment.this.updatePageInfo();
            return;
          }
          // Plain execute uses AsyncTask's default executor, unlike LoadingTask.executeTask.
          new PayRecordFragment.PageLoadTask(page).execute(new Object[] { Integer.valueOf(0) });
        }
        catch (NumberFormatException e)
        {
          Logger.e(TAG, "e = " + e);
          ToastUtils.show(PayRecordFragment.this.mContext, "请输入数字！");
        }
      }
    });
    pageSelectViews.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Cancel only closes the keyboard and the dialog; the shown page is unchanged.
        PayRecordFragment.this.mInputMethodManager.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        dialog.dismiss();
      }
    });
    return dialog;
  }

  /**
   * time is milliseconds since the epoch, shown in the device time zone. For example, 0 gives
   * "1970-01-01 00:00" in UTC.
   */
  private String formatTime(long time)
  {
    return this.dateFormat.format(new Date(time));
  }

  /**
   * Redraws from the cache's current page and scrolls back to the first row, so it must follow
   * setCurrentPage.
   */
  private void refreshList()
  {
    this.adapter.notifyDataSetChanged();
    this.mListView.setSelection(0);
  }

  /**
   * direction is DIRECTION_NEXT or DIRECTION_PREVIOUS. Any other value leaves targetPage as it
   * was.
   */
  private void turnPage(int direction)
  {
    if (this.loading)
    {
      ToastUtils.show(this.mContext, getResString("get_pay_order_info_loading"));
      return;
    }
    // Remember the shown page so it can be restored if loading fails
    this.currentPage = this.pageCache.getCurrentPage();
    switch (direction)
    {
    case DIRECTION_NEXT:
      // No bound check is made here. updatePageInfo disables previous at page 1 and next at
      // pageCount, and a disabled view gets no clicks. Example: from page 2 of 3, next gives 3 and
      // previous gives 1.
      this.targetPage = (1 + this.pageCache.getCurrentPage());
      break;
    case DIRECTION_PREVIOUS:
      this.targetPage = (-1 + this.pageCache.getCurrentPage());
      break;
    default:
      break;
    }
    if (this.pageCache.getRecords(this.targetPage) != null)
    {
      this.pageCache.setCurrentPage(this.targetPage);
      refreshList();
      updatePageInfo();
      return;
    }
    // While the task runs, the cache keeps the old page as current until the reply sets the new
    // one.
    new PageLoadTask(this.targetPage).execute(new Object[] { Integer.valueOf(0) });
  }

  /**
   * Example: on page 1 of 3 the label reads 1/3, previous is disabled and next is enabled. With no
   * cache, the label is 0 over pageCount and both buttons are disabled.
   */
  private void updatePageInfo()
  {
    if (this.pageCache != null)
    {
      this.selectPageView.setText(this.pageCache.getCurrentPage() + "/" + this.pageCount);
      if (this.pageCache.getCurrentPage() > 1)
        this.lastPageLayout.setEnabled(true);
      else
        this.lastPageLayout.setEnabled(false);
      if (this.pageCache.getCurrentPage() < this.pageCount)
        this.nextPageLayout.setEnabled(true);
      else
        this.nextPageLayout.setEnabled(false);
    }
    else
    {
      this.selectPageView.setText("0/" + this.pageCount);
      this.lastPageLayout.setEnabled(false);
      this.nextPageLayout.setEnabled(false);
    }
  }

  @Override
  protected void onInitData()
  {
    // When the manager gives no cache, pageCount stays 0 and the adapter reports no rows.
    this.pageCache = JaldaNixPayManager.getInstance(this.mContext).getRecordPager();
    if (this.pageCache != null)
    {
      this.pageCache.setCurrentPage(1);
      // Ten records per page
      this.pageCount = this.pageCache.getCount() > 0 ? (this.pageCache.getCount() - 1) / ResourceHelper.PAGE_SIZE + 1 : 0;
    }
    setIsSameLayoutBetweenLandAndPort(false);
  }

  @Override
  protected View onInitView(View rootView)
  {
    View view = this.mActivity.getLayoutInflater().inflate(getResLayoutId("pay_record"), null);
    ViewInjector.inject(this, view);
    this.adapter = new RecordAdapter();
    this.mListView.setAdapter(this.adapter);
    // Portrait picks pay_title_background and any other orientation picks the _land variant.
    // onInitTitle makes the same choice.
    if (this.mOrientation == Configuration.ORIENTATION_PORTRAIT)
      this.titleLayout.setBackground(getResDrawableId("pay_title_background"));
    else
      this.titleLayout.setBackground(getResDrawableId("pay_title_background_land"));
    bindEvents();
    return view;
  }

  @Override
  protected void onInitTitle(boolean isShowTitle)
  {
    // isShowTitle is ignored and true is always passed on.
    super.onInitTitle(true);
    this.titleLayout.setTitle(getResString("pay_order_info"));
    if (this.mOrientation == Configuration.ORIENTATION_PORTRAIT)
    {
      this.titleLayout.setBackground(getResDrawableId("pay_title_background"));
      return;
    }
    this.titleLayout.setBackground(getResDrawableId("pay_title_background_land"));
  }

  /**
   * Loads one page of orders off the UI thread with no dialog. onSuccess and onFinish both lead to
   * handleResponse, so any reply reaching either hook either advances the page or restores it, and
   * clears the loading flag.
   */
  private class PageLoadTask extends LoadingTask
  {
    private int pageNum;

    public PageLoadTask(int pageNum)
    {
      super(PayRecordFragment.this.mContext, "", false);
      // Set on the UI thread before execute, so a quick second tap is already blocked.
      PayRecordFragment.this.loading = true;
      this.pageNum = pageNum;
    }

    private void handleResponse(ApiResponse<?> response)
    {
      // Only a non-empty record list counts as a loaded page. The result is cast to PayRecordList.
      if ((response.getResult() != null) && (((PayRecordList)response.getResult()).getRecords() != null) && (!((PayRecordList)response.getResult()).getRecords().isEmpty()))
      {
        PayRecordList payRecordList = (PayRecordList)response.getResult();
        // The page is set first because setCurrentRecords stores the list under the current page.
        PayRecordFragment.this.pageCache.setCurrentPage(this.pageNum);
        PayRecordFragment.this.pageCache.setCurrentRecords(payRecordList.getRecords());
        PayRecordFragment.this.refreshList();
      }
      else
      {
        // A missing or empty list puts back the page saved before the request. A SUCCESS code with
        // no records shows the failure toast here. Other codes came through onFinish and had their
        // toast before it.
        PayRecordFragment.this.pageCache.setCurrentPage(PayRecordFragment.this.currentPage);
        if (response.getCode() == ResultCodes.SUCCESS)
          onError(response);
      }
      PayRecordFragment.this.updatePageInfo();
      PayRecordFragment.this.loading = false;
    }

    @Override
    protected ApiResponse<?> doInBackground(Object... params)
    {
      return requestPage(params);
    }

    @Override
    protected void onError(ApiResponse<?> response)
    {
      ToastUtils.show(PayRecordFragment.this.mContext, "请求失败，请稍后重试！");
    }

    @Override
    protected void onFinish(ApiResponse<?> response)
    {
      handleResponse(response);
    }

    /**
     * params is not read; the page comes from pageNum.
     */
    protected ApiResponse<?> requestPage(Object[] params)
    {
      // The user info comes from the manager and the page from pageNum. The reply is passed to
      // handleResult on the UI thread.
      return ApiRequest.getInstance(PayRecordFragment.this.mContext).queryOrders(JaldaNixPayManager.getInstance(PayRecordFragment.this.mContext).getUserInfo(), this.pageNum);
    }

    @Override
    protected void onSuccess(ApiResponse<?> response)
    {
      handleResponse(response);
    }
  }

  private class PageSelectViews
  {

    @PayKey(key="cancel", value="id")
    private TextView cancelButton;

    @PayKey(key="confirm", value="id")
    private TextView confirmButton;

    @PayKey(key="page_num", value="id")
    private EditText pageNumInput;
  }

  private class RecordAdapter extends BaseAdapter
  {
    /**
     * Pay status 1 with charge status 1 is the only finished case. Status 0, status 1 with another
     * charge status, and any other value all get the unfinished icon, text and color.
     */
    private void bindStatus(TextView statusView, PayRecord record)
    {
      switch (record.getPayStatus())
      {
      case 0:
        statusView.setCompoundDrawablesWithIntrinsicBounds(PayRecordFragment.this.getResDrawableId("pay_status_unfinished"), 0, 0, 0);
        statusView.setText(PayRecordFragment.this.getResString("lib_pay_order_unfinished"));
        statusView.setTextColor(PayRecordFragment.this.getResColorId("lib_pay_order_unfinished"));
        break;
      case 1:
        // Paid orders count as finished only once charged
        if (record.getChargeStatus() == 1)
        {
          statusView.setCompoundDrawablesWithIntrinsicBounds(PayRecordFragment.this.getResDrawableId("pay_status_finished"), 0, 0, 0);
          statusView.setText(PayRecordFragment.this.getResString("lib_pay_order_finished"));
          statusView.setTextColor(PayRecordFragment.this.getResColorId("lib_pay_order_finished"));
          break;
        }
        statusView.setCompoundDrawablesWithIntrinsicBounds(PayRecordFragment.this.getResDrawableId("pay_status_unfinished"), 0, 0, 0);
        statusView.setText(PayRecordFragment.this.getResString("lib_pay_order_unfinished"));
        statusView.setTextColor(PayRecordFragment.this.getResColorId("lib_pay_order_unfinished"));
        break;
      default:
        statusView.setCompoundDrawablesWithIntrinsicBounds(PayRecordFragment.this.getResDrawableId("pay_status_unfinished"), 0, 0, 0);
        statusView.setText(PayRecordFragment.this.getResString("lib_pay_order_unfinished"));
        statusView.setTextColor(PayRecordFragment.this.getResColorId("lib_pay_order_unfinished"));
        break;
      }
    }

    @Override
    public int getCount()
    {
      // Returns 0 until a cache and a stored list for the current page exist, so the list shows
      // empty.
      if ((PayRecordFragment.this.pageCache != null) && (PayRecordFragment.this.pageCache.getCurrentRecords() != null))
        return PayRecordFragment.this.pageCache.getCurrentRecords().size();
      return 0;
    }

    public Object getItem(int position)
    {
      return PayRecordFragment.this.pageCache.getCurrentRecords().get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    /**
     * Reuses a row only when it carries a holder tag. Otherwise a new row is inflated, injected
     * and tagged.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ItemViewHolder holder;
      if ((convertView != null) && (convertView.getTag() != null))
      {
        holder = (ItemViewHolder)convertView.getTag();
      }
      else
      {
        holder = new ItemViewHolder();
        convertView = LayoutInflater.from(PayRecordFragment.this.mContext).inflate(PayRecordFragment.this.getResId("pay_item_payrecord", "layout"), null);
        ViewInjector.inject(holder, convertView);
        convertView.setTag(holder);
      }
      PayRecord record = PayRecordFragment.this.pageCache.getCurrentRecords().get(position);
      holder.orderNoView.setText(record.getOrderNo());
      holder.timeView.setText(PayRecordFragment.this.formatTime(record.getCreateTime()));
      // Example: a price of 1250 shows as 12.5元 and 100 as 1.0元, since String.valueOf of a double
      // keeps at least one decimal.
      holder.amountView.setText(String.valueOf(record.getPrice() / 100.0D) + "元");
      bindStatus(holder.statusView, record);
      return convertView;
    }

    /**
     * Views of one row, injected once per inflated row and kept as the row's tag.
     */
    private class ItemViewHolder
    {

      @PayKey(key="lib_business_detail_pay_order_id", value="id")
      private TextView orderNoView;

      @PayKey(key="lib_business_detail_pay_order_state", value="id")
      private TextView statusView;

      @PayKey(key="lib_business_detail_time", value="id")
      private TextView timeView;

      @PayKey(key="lib_business_detail_amount", value="id")
      private TextView amountView;
    }
  }
}
