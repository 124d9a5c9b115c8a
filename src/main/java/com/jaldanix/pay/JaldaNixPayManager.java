/*
 * Runs the payment flow and the payment-record lookup through one shared manager built on
 * PaymentSdk. payWithUser stores the order, user and result callback. When web pay is enabled,
 * PaymentUrlTask then asks the server for an order id and opens PayActivity on a payment URL built
 * from it. fetchPayRecords either serves the cached first page in recordPager or runs
 * RecordQueryTask, which refills that cache. A set recordsStale flag forces a fresh query and is
 * cleared after a successful one.
 */
package com.jaldanix.pay;

import android.content.Context;
import android.content.Intent;

import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.GameConfig;
import com.evdavan.pay.Order;
import com.evdavan.pay.PaymentSdk;
import com.evdavan.pay.UserInfo;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.http.ApiRequest;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.ui.LoadingTask;
import com.jaldanix.pay.ui.PageCache;
import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.pay.ui.PayRecordFragment;
import com.jaldanix.pay.ui.PaymentFragment;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.PayConfigManager;
import com.jaldanix.pay.util.ToastUtils;

import java.util.List;

public class JaldaNixPayManager extends PaymentSdk {

    protected static final String TAG = "JaldaNixPayManager";

    /**
     * Sent as the PAY_TYPE_KEY extra when PaymentUrlTask opens the payment page.
     */
    public static final int TYPE_PAYMENT = 1;

    public static final int TYPE_RECORD = 2;

    /**
     * Created once under getInstance's lock; nothing in this class sets it back to null.
     */
    private static JaldaNixPayManager instance;

    /**
     * Only setBusy changes this flag.
     */
    protected boolean busy = false;
    /**
     * While true, fetchPayRecords skips the cache and queries again; RecordQueryTask.onSuccess
     * sets it back to false.
     */
    protected boolean recordsStale = false;
    protected boolean tempAccount;
    protected Context mContext;
    protected PayFlowCallback payFlowCallback;
    /**
     * Cache of the first page of records. Each query that returns a non-empty list replaces it,
     * and release drops it.
     */
    protected PageCache recordPager;
    protected JaldaNixPayConfig payConfig;
    protected JaldaNixOrder order;
    /**
     * Result callback from the latest payWithUser; notifyResult reports to it.
     */
    protected ErrorCallback payCallback;

    /**
     * On the first call, resolveFix receives the new manager, and whatever it returns is kept as
     * the instance. Every call, not just the first, runs init, so mContext becomes the context of
     * the most recent caller.
     */
    public static synchronized JaldaNixPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new JaldaNixPayManager(context);
            instance = DynamicFixManager.getInstance().resolveFix(instance, context);
        }
        instance.init(context);
        return instance;
    }

    public JaldaNixPayManager(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mContext = context;
    }

    @Override
    public void applyConfig(GameConfig config) {
        super.applyConfig(config);
        // Other config types still reach the superclass but leave payConfig unchanged. getClientId
        // and getSGChannelId need a JaldaNixPayConfig applied first.
        if (config instanceof JaldaNixPayConfig) {
            payConfig = ((JaldaNixPayConfig) config);
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Only the Logger debug switch is set; the superclass version is not called.
        Logger.setDebug(debug);
    }

    public void setOrder(JaldaNixOrder order) {
        this.order = order;
    }

    public void setCallback(PayFlowCallback callback) {
        payFlowCallback = callback;
    }

    /**
     * 通知支付结束
     */
    public void notifyPayEnd() {
        // Each notify method does nothing when no PayFlowCallback has been set.
        if (payFlowCallback != null) {
            payFlowCallback.onPayEnd();
        }
    }

    /**
     * 通知开始支付
     */
    public void notifyPayStart() {
        if (payFlowCallback != null) {
            payFlowCallback.onPayStart();
        }
    }

    /**
     * 通知支付错误
     */
    public void notifyPayError() {
        if (payFlowCallback != null) {
            payFlowCallback.onPayError();
        }
    }

    @Override
    public void payWithUser(Order order, UserInfo user, TokenInvalidCallback tokenCallback, ErrorCallback payCallback) {
        // The casts require a JaldaNixOrder and a JaldaNixPayUser; any other subtype throws
        // ClassCastException.
        setOrder((JaldaNixOrder) order);
        applyUser((JaldaNixPayUser) user, tokenCallback);
        this.payCallback = payCallback;
        // With web pay disabled, the order, user and callback are stored, but no task starts and
        // no callback fires here.
        if (PayConfigManager.getInstance(mContext).isWebPayEnabled()) {
            new PaymentUrlTask(mContext).execute(0);
        }
    }

    /**
     * Passes id, token and token callback to setUser and copies the temporary-account flag. Both
     * payWithUser and fetchPayRecords call it, so the last user applied wins.
     */
    protected void applyUser(JaldaNixPayUser user, TokenInvalidCallback tokenCallback) {
        setUser(user.getUserId(), user.getUserToken(), tokenCallback);
        tempAccount = user.isTempAccount();
    }

    /**
     * Forwards the code to the stored callback's onError; PaymentUrlTask calls it with 1 from
     * onFinish.
     */
    public void notifyResult(int resultCode) {
        if (payCallback != null) {
            payCallback.onError(resultCode);
        }
    }

    /**
     * Serves the cached pager when one exists and the records are not marked stale. Otherwise it
     * starts a new query.
     */
    public void fetchPayRecords(JaldaNixPayUser user, TokenInvalidCallback tokenCallback, RecordCallback recordCallback) {
        applyUser(user, tokenCallback);
        if (!isRecordsStale() && recordPager != null) {
            if (recordCallback != null) {
                // The cached path rewinds the pager to page 1 and returns its current records.
                // With a null callback it does nothing, not even the rewind.
                recordPager.setCurrentPage(1);
                recordCallback.onRecordsLoaded(recordPager.getCurrentRecords());
            }
        } else {
            loadRecords(false, recordCallback);
        }
    }

    public void openRecordPage() {
        Intent intent = PayActivity.createIntent(mContext, PayRecordFragment.class);
        mContext.startActivity(intent);
    }

    public void loadRecords(boolean showLoading, RecordCallback recordCallback) {
        // Always starts a new first-page query, whatever the cache or the stale flag holds.
        new RecordQueryTask(mContext, recordCallback, showLoading).executeTask();
    }

    public PageCache getRecordPager() {
        return recordPager;
    }

    public void release() {
        // With the pager cleared, the next fetchPayRecords queries the server again.
        if (recordPager != null) {
            recordPager = null;
        }
    }

    public String getClientId() {
        return payConfig.getClientId();
    }

    public String getSGChannelId() {
        return payConfig.getSGChannelId();
    }

    public String getOrderNo() {
        // With no order set, these getters return an empty string or 0 instead of throwing.
        return order == null ? "" : order.getOrderNo();
    }

    public int getPrice() {
        return order == null ? 0 : order.getPrice();
    }

    public String getDescription() {
        return order == null ? "" : order.getDescription();
    }

    public int getServerId() {
        return order == null ? 0 : order.getServerId();
    }

    public String getExt() {
        return order == null ? "" : order.getExt();
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    public boolean isRecordsStale() {
        return recordsStale;
    }

    public void setRecordsStale(boolean recordsStale) {
        this.recordsStale = recordsStale;
    }

    public boolean isTempAccount() {
        return tempAccount;
    }

    /**
     * Background query for page 1 of the current user's records. It rebuilds recordPager on a
     * non-empty result and reports the outcome through the RecordCallback.
     */
    private class RecordQueryTask extends LoadingTask {

        private Context context;
        private RecordCallback callback;

        public RecordQueryTask(Context context, RecordCallback callback, boolean showLoading) {
            // With showLoading false, the loading message is an empty string and the flag passed
            // on is false.
            super(context, showLoading ? ResourceHelper.getString(context, "PayManager_getting_record") : "", showLoading);
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected ApiResponse<?> doInBackground(Object... objs) {
            // Always asks for page 1 with PAGE_SIZE, that is 10 records per page.
            return ApiRequest.getInstance(context).queryOrdersPaged(getUserInfo(), 1, ResourceHelper.PAGE_SIZE);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            // A null result, a null list and an empty list all count as no records, and the old
            // pager is left as it was. Example: total 23 with 10 orders gives a pager with count
            // 23, current page 1 and those 10 records.
            if (response.getResult() != null && ((PayRecordList) response.getResult()).getRecords() != null && !((PayRecordList) response.getResult()).getRecords().isEmpty()) {
                PayRecordList payRecordList = (PayRecordList) response.getResult();
                recordPager = new PageCache();
                recordPager.setCount(payRecordList.getCount());
                recordPager.setCurrentPage(1);
                recordPager.setCurrentRecords(payRecordList.getRecords());
                if (callback != null) {
                    callback.onRecordsLoaded(recordPager.getCurrentRecords());
                }
            } else {
                if (callback != null) {
                    callback.onRecordsEmpty();
                }
            }
            // The stale flag is cleared here, so other outcomes leave it unchanged.
            if (isRecordsStale()) {
                setRecordsStale(false);
            }
        }

        @Override
        protected void onFinish(ApiResponse<?> response) {
            // Reports onRecordsFailed whenever LoadingTask calls onFinish.
            if (callback != null) {
                callback.onRecordsFailed();
            }
        }

        @Override
        protected void showNetworkError() {
            if (callback != null) {
                callback.onRecordsFailed();
            }
        }

        @Override
        protected void onError(ApiResponse<?> response) {
            // Only a toast is shown; this path makes no RecordCallback call.
            ToastUtils.show(context, ResourceHelper.getString(context, "PayManager_record_fail"));
        }
    }

    /**
     * Gets an order id from the server and opens the payment page. Its own mContext field hides
     * the outer one.
     */
    private class PaymentUrlTask extends LoadingTask {

        private Context mContext;
        private ApiRequest payApi;

        public PaymentUrlTask(Context context) {
            super(context, ResourceHelper.getString(context, "PayManager_waiting"));
            mContext = context;
            payApi = ApiRequest.getInstance(mContext);
        }

        @Override
        protected ApiResponse<?> doInBackground(Object... objs) {
            return payApi.queryPayInfo(getUserInfo(), 1);
        }

        @Override
        protected void onSuccess(ApiResponse<?> response) {
            // The result is cast to OrderResult. getPayUrl builds the page URL from the current
            // user and that order id.
            OrderResult orderResult = (OrderResult) response.getResult();
            Intent intent = PayActivity.createIntent(mContext, PaymentFragment.class);
            intent.putExtra(ResourceHelper.URL_KEY, payApi.getPayUrl(getUserInfo(), orderResult.getOrderId()));
            intent.putExtra(ResourceHelper.PAY_TYPE_KEY, TYPE_PAYMENT);
            mContext.startActivity(intent);
        }

        @Override
        protected void onFinish(ApiResponse<?> response) {
            // Passes 1 to the payWithUser callback's onError through notifyResult.
            notifyResult(1);
        }
    }

    /**
     * onRecordsLoaded gets the cached or fresh list; onRecordsEmpty covers a missing or empty
     * list; onRecordsFailed comes from onFinish or a network error.
     */
    public interface RecordCallback {
        void onRecordsLoaded(List<PayRecord> records);

        void onRecordsEmpty();

        void onRecordsFailed();
    }

    /**
     * Delivered through notifyPayStart, notifyPayEnd and notifyPayError.
     */
    public interface PayFlowCallback {
        void onPayStart();

        void onPayEnd();

        void onPayError();
    }
}
