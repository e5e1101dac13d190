/*
 * Account home screen showing the current account's name, UID and avatar, the two newest payment
 * records and the user's games. It registers as an AccountManager data listener in onInitData and
 * unregisters in onDetach; each update redraws the account and game sections. onInitView inflates
 * the layout, injects the bound fields, then draws from the state already held. onResume re-reads
 * the account and, when online, fetches payment records through the pay manager and games through
 * GameListTask, each callback redrawing its own section.
 */
package com.jaldanix.sdk.ui.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.PaySdk.TokenInvalidListener;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.EvdavanPayUser;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AccountSessionHelper;
import com.jaldanix.sdk.annotation.Binding;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.BaseResult;
import com.jaldanix.sdk.bean.Game;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.net.ImageLoader;
import com.jaldanix.sdk.net.PassportClient;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.view.CustomHorizontalView;
import com.jaldanix.sdk.util.AppStateUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonHomeFragment extends BaseFragment implements AccountManager.AccountDataListener {
    private static final String TAG = "PersonHomeFragment";

    @Binding(name = "lib_account_avatar", value = "id")
    private ImageView mAvatarImageView;
    @Binding(name = "lib_my_business_layout", value = "id")
    private View myBusinessLayout;
    @Binding(name = "lib_business_detail_layout", value = "id")
    private ViewGroup businessDetailLayout;
    @Binding(name = "lib_business_detail_item", value = "id")
    private ViewGroup businessDetailItem;
    @Binding(name = "lib_business_detail_layout2", value = "id")
    private ViewGroup businessDetailSecondLayout;
    @Binding(name = "lib_business_detail_item2", value = "id")
    private ViewGroup businessDetailSecondItem;
    /**
     * Set in onInitData and again in onResume; read by refreshAll and by GameListTask for the
     * token.
     */
    private Account currentAccount;
    /**
     * Root view built in onInitView; smoothScrollToTop needs it to exist.
     */
    private ScrollView scrollView;

    // Game
    private GameListAdapter gameListAdapter;
    /**
     * Stays null until the first records callback; only its first two entries are shown here.
     */
    private List<PayRecord> payRecords;

    // View
    @Binding(name = "lib_set_account", value = "id")
    private LinearLayout setAccountLayout;
    @Binding(name = "lib_account_exit", value = "id")
    private LinearLayout exitLayout;
    @Binding(name = "lib_account_username", value = "id")
    private TextView usernameView;
    @Binding(name = "lib_account_uid", value = "id")
    private TextView uidView;
    @Binding(name = "game_layout", value = "id")
    private View gameLayout;
    @Binding(name = "lib_game_layout", value = "id")
    private CustomHorizontalView gameList;

    /**
     * Starts empty, so the game section is hidden until GameListTask delivers a list; the task
     * replaces the whole list.
     */
    private List<Game> games = new ArrayList<Game>();
    /**
     * Shared by both payment rows so their times use the same minute-precision format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onAccountDataUpdate(Account account) {
        // Shows the passed account without storing it in currentAccount, then redraws the games
        // already held; no new fetch is made.
        showAccount(account);
        refreshGameList();
    }

    @Override
    public void onBackPressed() {
        // Back closes the hosting activity instead of returning to an earlier screen.
        finishActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the view is scrolled back to the top.
        smoothScrollToTop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the pay manager use in onResume and its open-records action.
        JaldaNixPayManager.getInstance(mContext).release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(TAG, "onDetach");
        // Undoes the registration made in onInitData so updates stop reaching a detached fragment.
        AccountManager.getInstance().removeDataListener(this);
    }

    @Override
    protected void onInitData() {
        Logger.v(TAG, "onInitData");

        setIsSameLayoutBetweenLandAndPort(false);
        AccountManager.getInstance().addDataListener(this);
        // 获取当前的用户账号信息
        currentAccount = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean titleEnable) {
        // Passes true whatever the argument, so this screen always has a title bar.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PersonHomeFragment_1"));
        // No return action; the right close button goes through onBackPressed and finishes the
        // activity.
        mTitleLayout.setReturnListener(null);
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_close_selector"));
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
        // Inflated without a parent and returned as the fragment's view.
        scrollView = (ScrollView) mActivity.getLayoutInflater()
                .inflate(getResLayoutId("lib_fragment_person_home"), null);
        // Injection must precede refreshAll and setViewActions, which use the bound fields.
        ViewInjector.injectView(this, scrollView);
        // At this point the game list is empty and the records are null unless loaded before, so
        // both sections start hidden.
        refreshAll();
        setViewActions();
        smoothScrollToTop();
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");

        // Re-read on every resume so changes made on other screens, such as a logout, are seen.
        currentAccount = mCorePlatform.getCurrentAccount(mContext);

        // Both fetches need an account and a network; otherwise the sections keep what they showed
        // before.
        if (currentAccount != null && NetworkUtil.getInstance(mContext).isNetworkConnected()) {
            EvdavanPayUser payUser = new EvdavanPayUser();
            payUser.setUserId(currentAccount.getUserId());
            payUser.setToken(currentAccount.getToken());
            payUser.setTempAccount(currentAccount.isTempAccount());
            JaldaNixPayManager.getInstance(mContext).loadRecordsForUser(payUser, new TokenInvalidListener() {
                @Override
                public void onTokenInvalid() {
                    // An invalid token logs the user out instead of showing records.
                    mCorePlatform.logout(mContext);
                }
            }, new JaldaNixPayManager.RecordCallback() {
                @Override
                public void onRecordsLoaded(List<PayRecord> records) {
                    payRecords = records;
                    refreshPayDetail();
                }

                @Override
                public void onRecordsEmpty() {
                    // payRecords is left as is, so records from an earlier load stay on screen;
                    // with none the section hides.
                    refreshPayDetail();
                }

                @Override
                public void onRecordsFailed() {
                    refreshPayDetail();
                }
            });
            // The argument is not read by doInBackground.
            new GameListTask().execute(0);
        }
    }

    /**
     * Maps a record to an icon, text and colour. Only a paid record that is also charged shows as
     * finished; paid but not charged, STATUS_NONE and any other value show as unfinished.
     */
    private void setPayStatus(TextView status, PayRecord record) {
        switch (record.getPayStatus()) {
            case PayRecord.STATUS_NONE:
                status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                status.setText(getResString("lib_pay_order_unfinished"));
                status.setTextColor(getResColorId("lib_pay_order_unfinished"));
                break;
            case PayRecord.STATUS_PAID:
                if (record.getChargeStatus() == PayRecord.STATUS_CHARGED) {
                    status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_finished"), 0, 0, 0);
                    status.setText(getResString("lib_pay_order_finished"));
                    status.setTextColor(getResColorId("lib_pay_order_finished"));
                } else {
                    status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                    status.setText(getResString("lib_pay_order_unfinished"));
                    status.setTextColor(getResColorId("lib_pay_order_unfinished"));
                }

                break;
            default:
                //其它状态当做未支付
                status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                status.setText(getResString("lib_pay_order_unfinished"));
                status.setTextColor(getResColorId("lib_pay_order_unfinished"));
                break;
        }
    }

    private void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    private void refreshAll() {
        showAccount(currentAccount);
        refreshGameList(); // 游戏列表
        refreshPayDetail();
    }

    private void refreshGameList() {
        // The task result can arrive after the fragment has detached, when there is no activity to
        // build the adapter with.
        if (getActivity() == null) {
            return;
        }
        // A null list comes from a task result that carries none; both cases hide the section.
        if (games == null || games.isEmpty()) {
            gameLayout.setVisibility(View.GONE);
        } else {
            gameLayout.setVisibility(View.VISIBLE);
            // A new adapter is built over the current list on each refresh.
            gameListAdapter = new GameListAdapter(getActivity(), this.games);
            gameList.setAdapter(gameListAdapter);
            gameList.refreshLayout(false);
        }
    }

    private void refreshPayDetail() {
        // Hides the whole payment section, including both rows.
        if (payRecords == null || payRecords.isEmpty()) {
            myBusinessLayout.setVisibility(View.GONE);
        } else {
            myBusinessLayout.setVisibility(View.VISIBLE);
            businessDetailLayout.setVisibility(View.VISIBLE);
            TextView businessDetailStatus = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_pay_order_state"));
            TextView businessDetailOrderId = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_pay_order_id"));
            TextView businessDetailTime = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_time"));
            TextView businessDetailAmount = (TextView) businessDetailItem.findViewById(getResViewId("lib_business_detail_amount"));
            // The first record fills the first row; the order is whatever the pay manager
            // returned.
            setPayStatus(businessDetailStatus, payRecords.get(0));
            businessDetailOrderId.setText(payRecords.get(0).getOrderNo());
            businessDetailTime.setText(dateFormat.format(payRecords.get(0).getCreateTime()));
            // The price is divided by 100 as a double, so 1250 shows as "12.5元" and 1200 as
            // "12.0元".
            businessDetailAmount.setText(String.valueOf(payRecords.get(0).getPrice() / 100d) + "元");
            // A second row is filled only when there are at least two records; any further records
            // are reached through the section's click, which opens the full record screen.
            if (payRecords.size() > 1) {
                myBusinessLayout.setVisibility(View.VISIBLE);
                businessDetailSecondLayout.setVisibility(View.VISIBLE);
                TextView businessDetailStatus2 = (TextView) businessDetailSecondItem.findViewById(getResViewId("lib_business_detail_pay_order_state"));
                TextView businessDetailOrderId2 = (TextView) businessDetailSecondItem.findViewById(getResViewId("lib_business_detail_pay_order_id"));
                TextView businessDetailTime2 = (TextView) businessDetailSecondItem.findViewById(getResViewId("lib_business_detail_time"));
                TextView businessDetailAmount2 = (TextView) businessDetailSecondItem.findViewById(getResViewId("lib_business_detail_amount"));
                setPayStatus(businessDetailStatus2, payRecords.get(1));
                businessDetailOrderId2.setText(payRecords.get(1).getOrderNo());
                businessDetailTime2.setText(dateFormat.format(payRecords.get(1).getCreateTime()));
                businessDetailAmount2.setText(String.valueOf(payRecords.get(1).getPrice() / 100d) + "元");
            } else {
                businessDetailSecondLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showAccount(Account account) {
        // Updates can arrive before onInitView has injected the views, and a null account has
        // nothing to show.
        if (account == null || usernameView == null || uidView == null) {
            return; // view is not initialized
        }
        ResourceUtils.applyAccountView(usernameView, account);
        uidView.setText("UID:" + account.getUserId());
        loadAvatar(account);
    }

    private void loadAvatar(Account account) {
        // With no avatar address the layout's default image stays.
        if (account != null && !TextUtils.isEmpty(account.getAvatar())) {
            ImageLoader.getInstance(getActivity()).loadHeadImage(mAvatarImageView, account.getAvatar());
        }
    }

    private void setViewActions() {
        setAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made offline or too soon after a previous tap are ignored without feedback;
                // the avatar click builds the same intent with true.
                if (NetworkUtil.getInstance(mContext).isNetworkConnected() && !AppStateUtil.isRapidClick()) {
                    Intent intent = ActivityContainer.createAccountIntent(getActivity(), false);
                    startActivity(intent);
                }
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform logout runs first, then the stored session is cleared.
                JaldaNixPlatform.getInstance().logoutAccount(mContext);
                AccountSessionHelper.getInstance().clearSession(mContext);
            }
        });

        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.getInstance(mContext).isNetworkConnected() && !AppStateUtil.isRapidClick()) {
                    Intent intent = ActivityContainer.createAccountIntent(getActivity(), true);
                    startActivity(intent);
                }
            }
        });

        myBusinessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pay manager's own screen listing all records.
                JaldaNixPayManager.getInstance(mContext).openRecordActivity();
            }
        });
    }

    /**
     * 查询我的游戏列表(异步).
     */
    private class GameListTask extends BaseResultAsyncTask {
        public GameListTask() {
            super(PersonHomeFragment.this.mContext, "", false);
        }

        @Override
        protected BaseResult doInBackground(Object... params) {
            // Runs off the main thread; currentAccount is non-null here because onResume checks it
            // before starting the task.
            PassportClient passportClient = PassportClient.getInstance(PersonHomeFragment.this.mContext);
            // With an empty token no request is made and this empty result is returned.
            BaseResult baseResult = new BaseResult<List<Game>>();
            if (!StringUtils.isEmptyText(currentAccount.getToken())) {
                baseResult = passportClient.getMyApps(currentAccount.getToken());
            }
            return baseResult;
        }

        @Override
        protected void onSuccess(BaseResult result) {
            // Unchecked cast of the result; a null list is handled by refreshGameList, which hides
            // the section.
            games = (List<Game>) result.getResult();
            refreshGameList();
        }
    }
}
