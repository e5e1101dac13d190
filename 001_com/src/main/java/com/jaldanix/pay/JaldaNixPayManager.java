/*
 * Payment SDK singleton that creates an order and opens a payment page, and that loads and caches
 * the first page of a user's payment records. getInstance builds the object once, passes it
 * through DynamicFixManager.fixObject and calls init on every call, so mContext follows the most
 * recent caller. A payment call binds the order and user, then OrderTask requests an order from
 * PayClient and on success launches PayActivity hosting PaymentFragment with the pay page URL; an
 * order failure goes to payCallback. Record loads run through RecordQueryTask, which replaces
 * recordPage on a non-empty reply, and loadRecordsForUser serves that cached page unless
 * recordLoading is set, nothing is cached or the user changed.
 */
package com.jaldanix.pay;

import android.content.Context;
import android.content.Intent;

import com.jaldanix.sdk.ResponseCode;
import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.Order;
import com.evdavan.pay.PaySdk;
import com.evdavan.pay.SdkConfig;
import com.evdavan.pay.UserInfo;
import com.jaldanix.pay.bean.EvdavanPayUser;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.bean.StandardBaseResult;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.pay.net.PayClient;
import com.jaldanix.pay.resource.ResourceUtil;
import com.jaldanix.pay.ui.LoadingTask;
import com.jaldanix.pay.ui.PayActivity;
import com.jaldanix.pay.ui.PayRecordActivity;
import com.jaldanix.pay.ui.PaymentFragment;
import com.jaldanix.pay.ui.RecordPage;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.NetworkHelper;
import com.jaldanix.pay.util.ToastUtil;

import java.util.List;

public class JaldaNixPayManager extends PaySdk {

    /**
     * Sent as the KEY_PAY_TYPE intent extra; OrderTask always sends PAY_TYPE_NORMAL.
     */
    public static final int PAY_TYPE_NORMAL = 1;
    public static final int PAY_TYPE_ALT = 2;
    protected static final String TAG = "JaldaNixPayManager";
    /**
     * Created once under the class lock, then replaced by whatever fixObject returns for it.
     */
    private static JaldaNixPayManager instance;
    protected JaldaNixOrder order;
    protected boolean busy = false;
    protected boolean tempAccount;
    /**
     * While set, loadRecordsForUser queries the server even if a page is cached; RecordQueryTask
     * clears it after a successful reply.
     */
    protected boolean recordLoading = false;
    protected JaldaNixPayConfig payConfig;
    protected PaySdk.PayCallback payCallback;
    protected PayStateListener stateListener;
    /**
     * First page of the bound user's records, kept across calls. A non-empty query replaces it, an
     * empty reply leaves the old one in place, and release or a user change sets it to null.
     */
    protected RecordPage recordPage;
    /**
     * Reassigned by init on every getInstance call, so tasks and activity launches use the latest
     * caller's context.
     */
    protected Context mContext;

    public JaldaNixPayManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls create one object. Example: a first call with context
     * A creates and inits with A; a later call with B returns the same object but re-inits it with
     * B.
     */
    public static synchronized JaldaNixPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new JaldaNixPayManager(context);
            instance = DynamicFixManager.getInstance().fixObject(instance, context);
        }

        instance.init(context);
        return instance;
    }

    @Override
    public void payWithUserInfo(Order order, UserInfo userInfo, PaySdk.TokenInvalidListener tokenInvalidListener,
                  PaySdk.PayCallback payCallback) {
        // Order, user and callback are stored before the task starts, so a failed request can
        // report through payCallback. The casts require a JaldaNixOrder and a EvdavanPayUser.
        setOrder((JaldaNixOrder) order);
        bindUser((EvdavanPayUser) userInfo, tokenInvalidListener);
        this.payCallback = payCallback;
        // Without a network the request is skipped and payCallback is not called.
        if (NetworkHelper.getInstance(mContext).checkNetworkAvailable()) {
            // The argument reaches doInBackground and requestOrder, which ignores it.
            new OrderTask(mContext).execute(0);
        }
    }

    @Override
    public void setConfig(SdkConfig config) {
        super.setConfig(config);
        // Any other SdkConfig leaves the previous payConfig, which is null if none was set.
        if (config instanceof JaldaNixPayConfig) {
            payConfig = (JaldaNixPayConfig) config;
        }
    }

    public void setOrder(JaldaNixOrder order) {
        this.order = order;
    }

    protected void bindUser(EvdavanPayUser user, PaySdk.TokenInvalidListener tokenInvalidListener) {
        setUserInfo(user.getUserId(), user.getToken(), tokenInvalidListener);
        tempAccount = user.isTempAccount();
    }

    public void loadRecordsForUser(EvdavanPayUser user, PaySdk.TokenInvalidListener tokenInvalidListener,
                                   RecordCallback callback) {
        // A page cached for another user is dropped before the new user is bound.
        if (getUserInfo() == null || getUserInfo().getUserId() != user.getUserId()) {
            recordPage = null;
        }
        bindUser(user, tokenInvalidListener);
        // Reuse the cached first page unless a reload is pending or nothing is cached
        if (isRecordLoading() || recordPage == null) {
            // Passes showLoading false, so the task gets an empty loading message.
            queryRecords(false, callback);
        } else {
            if (callback != null) {
                // The cache only ever holds page-one records, so the page counter is reset to
                // match before they are returned.
                recordPage.setCurrentPage(1);
                callback.onRecordsLoaded(recordPage.getCurrentRecords());
            }
        }
    }

    public void setStateListener(PayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void queryRecords(boolean showLoading, RecordCallback callback) {
        // Each call starts its own task; overlapping calls are not merged and each non-empty reply
        // replaces recordPage.
        new RecordQueryTask(mContext, callback, showLoading).startTask();
    }

    public void notifyPayStart() {
        if (stateListener != null) {
            stateListener.onPayStart();
        }
    }

    public void notifyPaySuccess() {
        if (stateListener != null) {
            stateListener.onPaySuccess();
        }
    }

    public void notifyPayFailed() {
        if (stateListener != null) {
            stateListener.onPayFailed();
        }
    }

    public void openRecordActivity() {
        Intent recordIntent = PayActivity.createIntent(mContext, PayRecordActivity.class);
        mContext.startActivity(recordIntent);
    }

    public RecordPage getRecordPage() {
        return recordPage;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isRecordLoading() {
        return recordLoading;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setRecordLoading(boolean recordLoading) {
        this.recordLoading = recordLoading;
    }

    /**
     * Called by OrderTask with ResponseCode.PLATFORM_ORDER_FAIL when the order request fails.
     */
    public void notifyPayError(int error) {
        if (payCallback != null) {
            payCallback.onResult(error);
        }
    }

    /**
     * payConfig stays null until a JaldaNixPayConfig is passed to setConfig(config).
     */
    public String getClientId() {
        return payConfig.getClientId();
    }

    public String getDescription() {
        // The order getters return "" or 0 while no order has been set.
        return order == null ? "" : order.getDescription();
    }

    public String getExt() {
        return order == null ? "" : order.getExt();
    }

    public String getOrderNo() {
        return order == null ? "" : order.getOrderNo();
    }

    public int getPrice() {
        return order == null ? 0 : order.getPrice();
    }

    public String getSGChannelId() {
        // Same precondition as getClientId: payConfig must have been set.
        return payConfig.getSGChannelId();
    }

    public int getServerId() {
        return order == null ? 0 : order.getServerId();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // mContext is overwritten here on every getInstance call.
        mContext = context;
    }

    public boolean isTempAccount() {
        return tempAccount;
    }

    public void release() {
        // Dropping the cache makes the next loadRecordsForUser query the server.
        if (recordPage != null) {
            recordPage = null;
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // Sets the global DebugSwitch flag and does not call the superclass.
        DebugSwitch.setDebug(isDebug);
    }

    /**
     * Receives events through notifyPayStart, notifyPaySuccess and notifyPayFailed while a
     * listener is set.
     */
    public interface PayStateListener {
        void onPaySuccess();

        void onPayStart();

        void onPayFailed();
    }

    /**
     * A query reports loaded for a non-empty list, empty for null data or no records, and failed
     * from onError or onRequestError; the cached path only calls onRecordsLoaded.
     */
    public interface RecordCallback {
        void onRecordsLoaded(List<PayRecord> records);

        void onRecordsEmpty();

        void onRecordsFailed();
    }

    /**
     * Shows the PayManager_waiting text while requestOrder runs in the background.
     */
    private class OrderTask extends LoadingTask {

        private PayClient payApi;
        private Context mContext;

        public OrderTask(Context context) {
            super(context, ResourceUtil.getString(context, "PayManager_waiting"));
            this.mContext = context;
            payApi = PayClient.getInstance(mContext);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // Assumes the createPayOrder reply carries OrderResult data.
            OrderResult orderResult = (OrderResult) result.getResult();
            Intent payIntent = PayActivity.createIntent(mContext, PaymentFragment.class);
            // The URL is built from the bound user and the server's order id.
            payIntent.putExtra(ResourceUtil.KEY_URL,
                    payApi.getPayPageUrl(JaldaNixPayManager.this.getUserInfo(), orderResult.getOrderId()));
            payIntent.putExtra(ResourceUtil.KEY_PAY_TYPE, PAY_TYPE_NORMAL);
            mContext.startActivity(payIntent);
        }

        protected StandardBaseResult<?> requestOrder(Object... arg) {
            // Passes the constant 1 to createPayOrder; the execute arguments are ignored.
            return payApi.createPayOrder(JaldaNixPayManager.this.getUserInfo(), 1);
        }

        @Override
        protected void onRequestError(StandardBaseResult<?> result) {
            // Only this failure path reports to payCallback; onSuccess opens the page without
            // calling it.
            notifyPayError(ResponseCode.PLATFORM_ORDER_FAIL);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrder(params);
        }
    }

    private class RecordQueryTask extends LoadingTask {

        private Context appContext;
        private RecordCallback callback;

        public RecordQueryTask(Context context, RecordCallback callback, boolean showLoading) {
            // With showLoading false the message is an empty string.
            super(context,
                    showLoading ? ResourceUtil.getString(context, "PayManager_getting_record") : "", showLoading);
            appContext = context;
            this.callback = callback;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // Null data, a null list and an empty list all count as empty; recordPage is left
            // unchanged.
            if (result.getResult() == null || ((PayRecordList) result.getResult()).getRecords() == null
                    || ((PayRecordList) result.getResult()).getRecords().isEmpty()) {
                if (callback != null) {
                    callback.onRecordsEmpty();
                }

            } else {
                PayRecordList list = (PayRecordList) result.getResult();
                // count is the server total, not the list size: a total of 23 with 10 records
                // gives count 23 and 10 current records.
                recordPage = new RecordPage();
                recordPage.setCount(list.getCount());
                recordPage.setCurrentPage(1);
                recordPage.setCurrentRecords(list.getRecords());
                if (callback != null) {
                    callback.onRecordsLoaded(recordPage.getCurrentRecords());
                }
            }
            // The flag is cleared only here. After onError or onRequestError it stays set, so the next
            // load queries again.
            if (isRecordLoading()) {
                setRecordLoading(false);
            }
        }

        @Override
        protected void onError() {
            // recordPage and recordLoading are left as they were.
            if (callback != null) {
                callback.onRecordsFailed();
            }
        }

        protected StandardBaseResult<?> fetchRecords(Object... arg) {
            // Always requests page 1 with PAGE_SIZE records.
            return PayClient.getInstance(appContext).getOrderListPaged(JaldaNixPayManager.this.getUserInfo(), 1,
                    ResourceUtil.PAGE_SIZE);
        }

        @Override
        protected void onRequestError(StandardBaseResult<?> result) {
            if (callback != null) {
                callback.onRecordsFailed();
            }
        }

        @Override
        protected void showErrorMessage(StandardBaseResult<?> result) {
            // Shows a fixed toast whatever message the result holds.
            ToastUtil.showToast(appContext, ResourceUtil.getString(appContext, "PayManager_record_fail"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRecords(params);
        }
    }
}
