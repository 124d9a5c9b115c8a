/*
 * Shows the signed-in account's profile page: the name, UID and avatar, a horizontal strip of the
 * user's games, and the two newest payment records. onInitView inflates a scroll layout, runs
 * ViewInjector on it, binds whatever account, games and records the fields already hold, and wires
 * the buttons. onResume re-reads the current account and, if there is one and the network is up,
 * starts two fetches: pay records through JaldaNixPayManager and games through AccountLoadTask.
 * Their callbacks overwrite payRecords or games and re-run the matching refresh method. The
 * fragment is an account data listener from onInitData until onDetach, so account updates rebind
 * the header and game strip in that window.
 */
package com.jaldanix.sdk.ui.gamedata;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.PaymentSdk.TokenInvalidCallback;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.GameInfo;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.view.CustomHorizontalView;
import com.jaldanix.sdk.util.AppProcessUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心，它包含用户的信息，侧滑中有用户的游戏对象，还有支付记录
 */
public class AccountHomeFragment extends BaseFragment implements AccountManager.AccountDataListener {

    private static final String TAG = "PersonHomeFragment";
    /**
     * Starts empty, so refreshGameList hides the game section until AccountLoadTask succeeds. The
     * task replaces the whole list, and a null result is handled the same as an empty one.
     */
    private List<GameInfo> games = new ArrayList<GameInfo>();
    private GameListAdapter adapter;
    private ScrollView scrollView;
    private Account account;
    /**
     * Minute-precision pattern used for each shown pay record's creation time. Seconds are
     * dropped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Stays null until the first onRecordsLoaded. The empty and failed callbacks leave it
     * unchanged, so records loaded on an earlier resume stay on screen.
     */
    private List<PayRecord> payRecords;

    @Tag(name = "lib_account_avatar", value = "id")
    private ImageView mAvatarImageView;

    @Tag(name = "lib_account_username", value = "id")
    private TextView usernameView;

    @Tag(name = "lib_account_uid", value = "id")
    private TextView uidView;

    @Tag(name = "game_layout", value = "id")
    private View gameLayout;

    @Tag(name = "lib_game_layout", value = "id")
    private CustomHorizontalView gameList;

    @Tag(name = "lib_set_account", value = "id")
    private LinearLayout setAccountButton;

    @Tag(name = "lib_account_exit", value = "id")
    private LinearLayout logoutButton;

    /**
     * Wraps the whole payment section and is also the click target that opens the full record
     * page.
     */
    @Tag(name = "lib_my_business_layout", value = "id")
    private View businessLayout;

    /**
     * The first layout/item pair shows payRecords[0]; the pair ending in 2 shows payRecords[1].
     */
    @Tag(name = "lib_business_detail_layout", value = "id")
    private ViewGroup businessDetailLayout;

    @Tag(name = "lib_business_detail_item", value = "id")
    private ViewGroup businessDetailItem;

    @Tag(name = "lib_business_detail_layout2", value = "id")
    private ViewGroup businessDetailLayout2;

    @Tag(name = "lib_business_detail_item2", value = "id")
    private ViewGroup businessDetailItem2;


    @Override
    protected void onInitData() {
        Logger.v(TAG, "onInitData");

        setIsSameLayoutBetweenLandAndPort(false);

        // Registration is undone in onDetach. Until then onAccountDataUpdate can rebind the
        // header.
        AccountManager.getInstance().addAccountDataListener(this);

        // Read here so onInitView can bind the header before onResume refreshes it. It may be
        // null, which bindAccount tolerates.
        account = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // Passes true whatever the caller asked, so this page always shows a title bar.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PersonHomeFragment_1"));
        mTitleLayout.setReturnListener(null);
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_close_selector"));
        // The close drawable on the right routes to onBackPressed, which finishes the whole
        // activity.
        mTitleLayout.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected View onInitView(View rootView) {

        Logger.v(TAG, "onInitView");

        // Inflated with no parent and cast, so the layout's root element must be a ScrollView or
        // this throws ClassCastException.
        scrollView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_home"), null);
        // Must come before refreshViews and setViewActions, which dereference the @Tag view
        // fields.
        ViewInjector.injectViews(this, scrollView);

        refreshViews();

        setViewActions();

        // Also runs after every configuration change, so the page opens at the top after a
        // rotation.
        scrollToTop();

        return scrollView;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        scrollToTop();
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Binds the header, the games and the records from the current fields. On first display games
     * is empty and payRecords is null, so both lower sections start hidden.
     */
    private void refreshViews() {
        bindAccount(account);
        refreshGameList();
        refreshPayRecords();
    }

    private void bindAccount(Account user) {
        // Skips a null account (no one signed in). Also skips views that were never injected,
        // since onAccountDataUpdate reaches this method too.
        if (user != null && usernameView != null && uidView != null) {
            ResourceUtils.setAccountView(usernameView, user);
            // A user id of 12345, for example, shows as "UID:12345".
            uidView.setText("UID:" + String.valueOf(user.getUserId()));

            loadAvatar(user);
        }
    }

    private void loadAvatar(Account account) {
        if (account != null) {
            String avatarUrl = account.getAvatar();
            // A null or empty avatar URL leaves the current image in place.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance(getActivity()).loadImage(mAvatarImageView, avatarUrl);
            }
        }
    }

    /**
     * Background task that loads the user's games for the current token. On success it replaces
     * games and redraws the strip.
     */
    private class AccountLoadTask extends BaseResultAsyncTask {

        public AccountLoadTask() {
            super(mContext, "", false);
        }

        /**
         * Reads the outer account field when the task runs. With an empty token no request is made
         * and a blank ApiResult is returned.
         */
        protected ApiResult fetchGames(Object... params) {
            PassportClient client = PassportClient.getInstance(mContext);
            ApiResult result = new ApiResult();

            if (!StringUtils.isEmpty(account.getToken())) {
                result = client.getMyApps(account.getToken());
            }

            return result;
        }

        @Override
        protected void onSuccess(ApiResult result) {
            // Unchecked cast of the result payload. A null payload simply hides the game section
            // in refreshGameList.
            games = (List<GameInfo>) result.getResult();
            refreshGameList();
        }

        @Override
        protected ApiResult doInBackground(Object[] params) {
            return fetchGames(params);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");

        // Re-read on every resume to pick up whichever account is current now.
        account = mCorePlatform.getCurrentAccount(mContext);

        // With no account or no network nothing is fetched, and both sections keep their previous
        // content.
        if (account != null && NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
            // The pay manager gets a user built from this account's id, token and
            // temporary-account flag.
            JaldaNixPayUser user = new JaldaNixPayUser();
            user.setUserId(account.getUserId());
            user.setUserToken(account.getToken());
            user.setTempAccount(account.isTempAccount());
            JaldaNixPayManager.getInstance(mContext).fetchPayRecords(user, new TokenInvalidCallback() {
                @Override
                public void onTokenInvalid() {
                    // A rejected token is passed to the platform's handler rather than handled
                    // here.
                    mCorePlatform.handleTokenInvalid(mContext);
                }
            }, new JaldaNixPayManager.RecordCallback() {
                @Override
                public void onRecordsLoaded(List<PayRecord> list) {
                    // Only this branch changes payRecords. The empty and failed branches redraw
                    // from the list already held.
                    payRecords = list;
                    refreshPayRecords();
                }

                @Override
                public void onRecordsEmpty() {
                    refreshPayRecords();
                }

                @Override
                public void onRecordsFailed() {
                    refreshPayRecords();
                }
            });

            // Runs alongside the record fetch. Its argument reaches doInBackground but fetchGames
            // does not read it.
            new AccountLoadTask().execute(0);
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Only payStatus 1 together with chargeStatus 1 shows as finished. Status 0, status 1 with any
     * other charge status, and any unknown status all show as unfinished.
     */
    private void bindPayStatus(TextView textView, PayRecord payRecord) {
        // 支付平台标志 status: 1-已完成 0-未完成
        switch (payRecord.getPayStatus()) {
            case 0: {
                // 未完成
                textView.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                textView.setText(getResString("lib_pay_order_unfinished"));
                textView.setTextColor(getResColorId("lib_pay_order_unfinished"));
            }
            break;

            case 1: {
                // A paid order whose charge status is not 1 is still shown as unfinished.
                if (payRecord.getChargeStatus() == 1) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_finished"), 0, 0, 0);
                    textView.setText(getResString("lib_pay_order_finished"));
                    textView.setTextColor(getResColorId("lib_pay_order_finished"));
                } else {
                    // 未完成
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                    textView.setText(getResString("lib_pay_order_unfinished"));
                    textView.setTextColor(getResColorId("lib_pay_order_unfinished"));
                }

            }
            break;

            default:
                // 未完成
                textView.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                textView.setText(getResString("lib_pay_order_unfinished"));
                textView.setTextColor(getResColorId("lib_pay_order_unfinished"));

                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(TAG, "onDetach");
        // Ends the registration made in onInitData, so later account updates no longer reach this
        // fragment.
        AccountManager.getInstance().removeAccountDataListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pay manager is released on destroy. The next onResume obtains it again through
        // getInstance.
        JaldaNixPayManager.getInstance(mContext).release();
    }

    @Override
    public void onAccountDataUpdate(Account account) {
        bindAccount(account);
        refreshGameList();
    }

    private void refreshGameList() {
        // Fetch callbacks can arrive after the fragment has left its activity. Returning here
        // avoids touching views and building an adapter without an Activity.
        if (getActivity() == null) {
            return;
        }

        if (games != null && !games.isEmpty()) {
            gameLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh instead of updating the old one.
            adapter = new GameListAdapter(getActivity(), games);
            gameList.setAdapter(adapter);
            gameList.refreshLayout(false);
        } else {
            gameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most two records, index 0 in the first row and index 1 in the second. With five
     * records only the first two appear; the rest are reachable through the record page.
     */
    private void refreshPayRecords() {
        if (payRecords != null && !payRecords.isEmpty()) {
            businessLayout.setVisibility(View.VISIBLE);

            businessDetailLayout.setVisibility(View.VISIBLE);
            // The four text views are found by resource name inside each item, so both items must
            // contain children with the same ids.
            TextView statusTextView = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_pay_order_state"));
            TextView orderTextView = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_pay_order_id"));
            TextView timeTextView = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_time"));
            TextView amountTextView = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_amount"));


            bindPayStatus(statusTextView, payRecords.get(0));
            orderTextView.setText(payRecords.get(0).getOrderNo());
            timeTextView.setText(dateFormat.format(payRecords.get(0).getCreateTime()));
            // The price is divided by 100.0 and printed as a double: 1999 shows as "19.99元" and
            // 100 shows as "1.0元".
            amountTextView.setText(String.valueOf(payRecords.get(0).getPrice() / 100.0) + "元");

            if (payRecords.size() > 1) {
                businessLayout.setVisibility(View.VISIBLE);

                businessDetailLayout2.setVisibility(View.VISIBLE);
                TextView statusTextView2 = (TextView) businessDetailItem2.findViewById(getResViewId("lib_business_detail_pay_order_state"));
                TextView orderTextView2 = (TextView) businessDetailItem2.findViewById(getResViewId("lib_business_detail_pay_order_id"));
                TextView timeTextView2 = (TextView) businessDetailItem2.findViewById(getResViewId("lib_business_detail_time"));
                TextView amountTextView2 = (TextView) businessDetailItem2.findViewById(getResViewId("lib_business_detail_amount"));

                bindPayStatus(statusTextView2, payRecords.get(1));
                orderTextView2.setText(payRecords.get(1).getOrderNo());
                timeTextView2.setText(dateFormat.format(payRecords.get(1).getCreateTime()));
                amountTextView2.setText(String.valueOf(payRecords.get(1).getPrice() / 100.0) + "元");
            } else {
                // With exactly one record the second row is hidden.
                businessDetailLayout2.setVisibility(View.GONE);
            }
        } else {
            // Hides the whole payment section. The detail rows keep their last visibility for the
            // next time records appear.
            businessLayout.setVisibility(View.GONE);
        }
    }

    private void setViewActions() {
        setAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the tap is ignored silently. A fast double click also returns
                // early, so only one settings screen is started.
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    if (AppProcessUtil.isFastDoubleClick()) {
                        return;
                    }

                    // The two settings entries differ only in the flag passed to
                    // createSettingIntent: false here, true from the avatar.
                    Intent intent = ActivityContainer.createSettingIntent(getActivity(), false);
                    startActivity(intent);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logs out through the platform and then starts the login screen, with no network
                // check.
                JaldaNixPlatform.getInstance().logoutAccount(mContext);

                LoginHelper.getInstance().startLoginActivity(mContext);
            }
        });

        mAvatarImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    if (AppProcessUtil.isFastDoubleClick()) {
                        return;
                    }

                    Intent intent = ActivityContainer.createSettingIntent(getActivity(), true);
                    startActivity(intent);
                }
            }
        });

        businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the payment section opens the pay manager's full record
                // page.
                JaldaNixPayManager.getInstance(mContext).openRecordPage();
            }
        });
    }

}
