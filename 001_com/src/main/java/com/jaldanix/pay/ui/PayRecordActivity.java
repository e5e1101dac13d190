/*
 * A PayFragment subclass that shows the user's payment records one page at a time. Its data lives
 * in a RecordPage taken from the pay manager, which caches record lists by page number, and
 * pageCount is worked out from the page's total count. The previous and next buttons and a
 * page-number dialog choose a target page. A page already in the cache is shown at once; otherwise
 * PageLoadTask fetches it from PayClient and caches it. If that load fails or comes back empty,
 * the page shown before is restored. The loading flag allows only one fetch at a time, and the
 * adapter lists the records of the current page.
 */
package com.jaldanix.pay.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.annotation.Meta;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.bean.StandardBaseResult;
import com.jaldanix.pay.net.PayClient;
import com.jaldanix.pay.net.ResponseCode;
import com.jaldanix.pay.resource.ResourceUtil;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.ToastUtil;
import com.jaldanix.pay.util.ViewInjector;
import com.jaldanix.sdk.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayRecordActivity extends PayFragment {

    /**
     * Loads one page in the background; the constructor raises loading, so the flag is set before
     * execute is ever called.
     */
    private class PageLoadTask extends LoadingTask {

        private int pageNumber;

        public PageLoadTask(int pageNumber) {
            // An empty message and showLoading set to false mean no loading dialog is shown.
            super(mContext, "", false);
            loading = true;
            this.pageNumber = pageNumber;
        }

        /**
         * Records are cached under pageNumber because setCurrentPage runs before
         * setCurrentRecords. For example, on page 2 a press of next sets previousPage to 2 and
         * loads page 3. If page 3 comes back empty, the current page goes back to 2. Both branches
         * update the controls and clear loading.
         */
        private void handleResult(StandardBaseResult<?> result) {
            if (result.getResult() != null
                && ((PayRecordList) result.getResult()).getRecords() != null
                && !((PayRecordList) result.getResult()).getRecords().isEmpty()) {
                PayRecordList response = (PayRecordList) result.getResult();
                recordPage.setCurrentPage(pageNumber);
                recordPage.setCurrentRecords(response.getRecords());
                refreshList();
            } else {
                recordPage.setCurrentPage(previousPage);
                // Failure codes were already toasted by dispatchResult through the
                // showErrorMessage override, so only a success with no records gets a toast here.
                if (result.getCode() == ResponseCode.SUCCEED) {
                    showErrorMessage(result);
                }
            }
            updatePageControls();
            loading = false;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            handleResult(result);
        }

        /**
         * The parameters passed to execute are ignored; the request uses pageNumber and the
         * manager's user info.
         */
        protected StandardBaseResult<?> requestPage(final Object... param) {
            return PayClient.getInstance(mContext).getOrderList(
                    JaldaNixPayManager.getInstance(mContext).getUserInfo(), pageNumber);
        }

        @Override
        protected void onRequestError(StandardBaseResult<?> result) {
            handleResult(result);
        }

        @Override
        protected void showErrorMessage(StandardBaseResult<?> result) {
            // A fixed message replaces the server's, both for failure codes in dispatchResult and
            // for an empty success in handleResult.
            ToastUtil.showToast(mContext, "请求失败，请稍后重试！");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread; its result goes to onPostExecute and then to
            // dispatchResult.
            return requestPage(params);
        }
    }

    private class PageSelectHolder {
        @Meta(name = "page_num", description = "id")
        private EditText pageNumInput;

        @Meta(name = "confirm", description = "id")
        private TextView confirmButton;

        @Meta(name = "cancel", description = "id")
        private TextView cancelButton;

    }

    private class PayRecordAdapter extends BaseAdapter {

        /**
         * Filled once for each inflated row by ViewInjector and stored as the row's tag, so reused
         * rows skip the lookups.
         */
        private class ItemViewHolder {
            @Meta(name = "lib_business_detail_pay_order_state", description = "id")
            private TextView statusView;

            @Meta(name = "lib_business_detail_pay_order_id", description = "id")
            private TextView orderIdView;

            @Meta(name = "lib_business_detail_time", description = "id")
            private TextView timeView;

            @Meta(name = "lib_business_detail_amount", description = "id")
            private TextView amountView;
        }

        /**
         * Only a paid order whose charge status is charged shows the finished icon, text and
         * color; no status, paid but not charged, and any other value all show unfinished.
         */
        private void bindStatus(TextView status, PayRecord payRecord) {
            switch (payRecord.getPayStatus()) {
            case PayRecord.STATUS_NONE:
                status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                status.setText(getResString("lib_pay_order_unfinished"));
                status.setTextColor(getResColorId("lib_pay_order_unfinished"));
                break;
            case PayRecord.STATUS_PAID:
                if (payRecord.getChargeStatus() == PayRecord.STATUS_CHARGED) {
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
                status.setCompoundDrawablesWithIntrinsicBounds(getResDrawableId("pay_status_unfinished"), 0, 0, 0);
                status.setText(getResString("lib_pay_order_unfinished"));
                status.setTextColor(getResColorId("lib_pay_order_unfinished"));
                break;
            }
        }

        @Override
        public int getCount() {
            // Returns zero when there is no record page or the current page has no cached list.
            if (recordPage == null || recordPage.getCurrentRecords() == null) {
                return 0;
            }
            return recordPage.getCurrentRecords().size();
        }

        @Override
        public Object getItem(int position) {
            return recordPage.getCurrentRecords().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder;
            // A view is reused only if it carries a holder tag; otherwise a new row is inflated
            // and injected.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(getResId("pay_item_payrecord", "layout"), null);
                ViewInjector.injectViews(holder, convertView);
                convertView.setTag(holder);
            }
            PayRecord payRecord = recordPage.getCurrentRecords().get(position);
            holder.orderIdView.setText(payRecord.getOrderNo());
            holder.timeView.setText(formatTime(payRecord.getCreateTime()));

            // The price is divided by 100.0, so a price of 1250 shows as 12.5 followed by 元.
            holder.amountView.setText(String.valueOf(payRecord.getPrice() / 100.0) + "元");

            bindStatus(holder.statusView, payRecord);

            return convertView;
        }
    }

    private static final String TAG = "PayRecordFragment";

    /**
     * Directions passed to turnPage by the previous and next buttons.
     */
    private static final int DIRECTION_NEXT = 0;
    private static final int DIRECTION_PREVIOUS = 1;

    @Meta(name = "last_page_layout", description = "id")
    private View lastPageLayout;

    /**
     * Set when a PageLoadTask is constructed and cleared at the end of handleResult; turnPage and
     * the page dialog refuse to start a new load while it is set.
     */
    private boolean loading;

    @Meta(name = "payrecord", description = "id")
    private ListView mListView;

    @Meta(name = "next_page_layout", description = "id")
    private View nextPageLayout;

    /**
     * Total number of pages, worked out in onInitData; it stays 0 when there is no record page.
     */
    private int pageCount;

    private RecordPage recordPage;

    private PayRecordAdapter recordAdapter;

    /**
     * The page shown before the latest page change, restored by handleResult when a load brings
     * back no records.
     */
    private int previousPage;

    /**
     * Set by turnPage; the page dialog uses its own local variable of the same name instead.
     */
    private int targetPage;

    @Meta(name = "select_page_layout", description = "id")
    private View selectPageLayout;

    @Meta(name = "select_page_view", description = "id")
    private TextView selectPageView;

    /**
     * Formats using the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private void bindListeners() {
        lastPageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                turnPage(DIRECTION_PREVIOUS);
            }
        });
        nextPageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                turnPage(DIRECTION_NEXT);
            }
        });
        selectPageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createPageSelectDialog().show();
            }
        });
        // Sets the first page label and the button states once the views are bound.
        updatePageControls();
    }

    private void refreshList() {
        recordAdapter.notifyDataSetChanged();
        // Scrolls back to the first row after the page changes.
        mListView.setSelection(0);
    }

    private String formatTime(long time) {
        // The create time is read as milliseconds since the epoch.
        return dateFormat.format(new Date(time));
    }

    @Override
    protected View onInitView(View container) {

        View payRecordView = mActivity.getLayoutInflater().inflate(getResLayoutId("pay_record"), null);
        // Fills this fragment's @Meta fields from the new view, so mListView and the page controls
        // must exist in this layout. Because this runs again after each rotation, the adapter and
        // listeners are bound again to the new views.
        ViewInjector.injectViews(this, payRecordView);
        recordAdapter = new PayRecordAdapter();
        mListView.setAdapter(recordAdapter);

        // After a configuration change only onInitView runs, not initTitle, so the title
        // background is chosen again here from mOrientation.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayout.setBackground(getResDrawableId("pay_title_background"));
        } else {
            titleLayout.setBackground(getResDrawableId("pay_title_background_land"));
        }

        bindListeners();
        return payRecordView;
    }

    @Override
    protected void onInitData() {

        // Each time the fragment is created, the shared record page is reset to page 1.
        recordPage = JaldaNixPayManager.getInstance(mContext).getRecordPage();

        if (recordPage != null) {
            recordPage.setCurrentPage(1);

            // Ceiling division: with a count of 25 and a page size of 10, (25 - 1) / 10 + 1 gives
            // 3 pages; a count of 20 gives 2, and a count of 0 gives 0.
            pageCount = recordPage.getCount() > 0 ? (recordPage.getCount() - 1) / ResourceUtil.PAGE_SIZE + 1 : 0;
        }
        // Portrait and landscape use different layouts, so a rotation rebuilds the content through
        // onInitView.
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {

        // The argument is ignored and the title is always shown, with this page's own text and
        // background.
        super.onInitTitle(true);
        titleLayout.setTitle(getResString("pay_order_info"));

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayout.setBackground(getResDrawableId("pay_title_background"));
        } else {
            titleLayout.setBackground(getResDrawableId("pay_title_background_land"));
        }
    }

    private Dialog createPageSelectDialog() {
        // A new dialog is built on every tap; its width is set to 300 dp converted to pixels.
        final Dialog pageSelectDialog = new Dialog(mContext, getResStyleId("PayDialog"));
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("pay_dialog_page_select"), null);
        final PageSelectHolder holder = new PageSelectHolder();
        ViewInjector.injectViews(holder, view);
        pageSelectDialog.setContentView(view);
        pageSelectDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = pageSelectDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtil.dip2px(mContext, 300);
        dialogWindow.setAttributes(lp);
        holder.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the dialog closes, whether or not the input turns
                // out to be valid.
                mInputMethodManager.hideSoftInputFromWindow(pageSelectDialog.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                try {
                    // Surrounding spaces are trimmed, and input that is not a number goes to the
                    // catch. A number outside 1 to pageCount keeps the dialog open; when pageCount
                    // is 0, every number is rejected.
                    int targetPage = Integer.parseInt(holder.pageNumInput.getText().toString().trim());
                    if (targetPage < 1 || targetPage > pageCount) {
                        ToastUtil.showToast(mContext, "请输入正确的页数！");
                    } else if (loading) {
                        // As in turnPage, only one page load may run at a time.
                        ToastUtil.showToast(mContext, getResString("get_pay_order_info_loading"));
                    } else {
                        // Saved before any load so a failed or empty response can restore it in
                        // handleResult. A valid page means a record page is cached.
                        previousPage = recordPage.getCurrentPage();
                        pageSelectDialog.dismiss();

                        // A page already in the cache is shown at once without a request;
                        // otherwise it is fetched.
                        List<PayRecord> buffer = recordPage.getPage(targetPage);
                        if (buffer != null) {
                            recordPage.setCurrentPage(targetPage);
                            refreshList();
                            updatePageControls();
                        } else {
                            // The Integer argument is ignored by requestPage; execute() uses
                            // AsyncTask's default executor.
                            new PageLoadTask(targetPage).execute(Integer.valueOf(0));
                        }
                    }
                } catch (NumberFormatException e) {
                    DebugSwitch.error(TAG, "e = " + e);
                    ToastUtil.showToast(mContext, "请输入数字！");
                }
            }
        });
        holder.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(pageSelectDialog.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                pageSelectDialog.dismiss();
            }
        });
        return pageSelectDialog;
    }

    private void turnPage(int direction) {
        // While a load is running, the tap only shows a toast and the page stays the same.
        if (loading) {
            ToastUtil.showToast(mContext, getResString("get_pay_order_info_loading"));
        } else {
            previousPage = recordPage.getCurrentPage();
            switch (direction) {
            case DIRECTION_NEXT:
                targetPage = recordPage.getCurrentPage() + 1;
                break;
            case DIRECTION_PREVIOUS:
                targetPage = recordPage.getCurrentPage() - 1;
                break;
            // An unknown direction keeps the previous targetPage.
            default:
                break;
            }

            List<PayRecord> buffer = recordPage.getPage(targetPage);
            if (buffer != null) {
                recordPage.setCurrentPage(targetPage);
                refreshList();
                updatePageControls();
            } else {
                new PageLoadTask(targetPage).execute(Integer.valueOf(0));
            }
        }
    }

    /**
     * Sets the label to something like "2/5", enables previous only above page 1, and enables next
     * only below pageCount.
     */
    private void updatePageControls() {
        if (recordPage != null) {
            selectPageView.setText(recordPage.getCurrentPage() + "/" + pageCount);
            if (recordPage.getCurrentPage() > 1) {
                lastPageLayout.setEnabled(true);
            } else {
                lastPageLayout.setEnabled(false);
            }
            if (recordPage.getCurrentPage() < pageCount) {
                nextPageLayout.setEnabled(true);
            } else {
                nextPageLayout.setEnabled(false);
            }
        } else {
            // With no record page, pageCount is still 0, so the label reads "0/0".
            selectPageView.setText("0/" + pageCount);
            lastPageLayout.setEnabled(false);
            nextPageLayout.setEnabled(false);
        }
    }
}
