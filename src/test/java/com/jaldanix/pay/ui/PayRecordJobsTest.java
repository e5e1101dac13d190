/*
 * Checks the pay records job from the account centre to the record screen, starting with 23 orders
 * placed straight at the pay server for a newly logged-in account. The account centre loads its
 * first records asynchronously, so the test waits for them. It then pages through PayActivity with
 * the next, previous and page-number controls. Each page is checked by its label, its row count
 * and its first order number. The page dialog is also given a page out of range and an empty
 * entry, and must stay open on both.
 */
package com.jaldanix.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanix.pay.PayJobSupport;
import com.jaldanix.pay.bean.PayRecord;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.stubs.PayStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay records job: the account centre shows the first two records, and its record
 * screen (PayRecordActivity in PayActivity) pages through them, 10 to a page.
 */
public class PayRecordJobsTest extends PayJobSupport {

    @Test
    public void accountCentreShowsTheFirstRecordsAndTheRecordScreenPages() throws Exception {
        logIn();
        // 23 orders (newest first on the server): pages of 10, 10 and 3.
        List<Long> orderIds = placeOrders(23);
        // The assertions below expect this id to be order-23's, because the account centre's first
        // row shows order-23 with a different status from order-22.
        markPaid(orderIds.get(22));

        JaldaNixPlatform.getInstance().startAccountHome(game);
        ActivityContainer home = launch(ActivityContainer.class).get();
        // Records arrive after a server call, so the layout only becomes visible once they have
        // loaded.
        waitUntil("the first records", () -> view(home, "lib_my_business_layout").getVisibility() == View.VISIBLE);
        assertRow("order-23", "已完成", view(home, "lib_business_detail_item"));
        assertRow("order-22", "未完成", view(home, "lib_business_detail_item2"));

        view(home, "lib_my_business_layout").performClick();
        PayActivity records = launch(PayActivity.class).get();
        // Worked example: 23 records at 10 a page gives 3 pages, order-23 to order-14 on page 1,
        // order-13 to order-4 on page 2, and order-3 to order-1 on page 3.
        assertPage(records, "1/3", "order-23", 10);

        view(records, "next_page_layout").performClick();
        // Each next-page click loads from the server, so the label is polled before the rows are
        // checked.
        waitUntil("page 2", () -> "2/3".equals(pageLabel(records)));
        assertPage(records, "2/3", "order-13", 10);
        view(records, "next_page_layout").performClick();
        waitUntil("page 3", () -> "3/3".equals(pageLabel(records)));
        assertPage(records, "3/3", "order-3", 3);
        // On the last page the next control is disabled rather than left to load a page 4.
        assertFalse(view(records, "next_page_layout").isEnabled());
        view(records, "last_page_layout").performClick();
        assertPage(records, "2/3", "order-13", 10);

        Dialog jump = openPageDialog(records, "1");
        jump.findViewById(id("confirm")).performClick();
        assertFalse(jump.isShowing());
        assertPage(records, "1/3", "order-23", 10);

        // Page 4 is past the 3 pages, so confirm only shows a toast and the list stays where it
        // was.
        jump = openPageDialog(records, "4");
        jump.findViewById(id("confirm")).performClick();
        assertEquals("请输入正确的页数！", ShadowToast.getTextOfLatestToast());
        ((EditText) jump.findViewById(id("page_num"))).setText("");
        jump.findViewById(id("confirm")).performClick();
        assertEquals("请输入数字！", ShadowToast.getTextOfLatestToast());
        // Neither bad entry closes the dialog, and page 1 from the earlier jump remains shown.
        assertTrue(jump.isShowing());
        assertPage(records, "1/3", "order-23", 10);
    }

    /** Orders order-1 … order-n for the logged-in account, placed at the pay server; their ids. */
    private List<Long> placeOrders(int count) throws Exception {
        Account account = JaldaNixPlatform.getInstance().getCurrentAccount(game);
        for (int i = 1; i <= count; i++) {
            // The amount is i × 100, so order-1 costs 100 and order-23 costs 2300.
            fetch(server().getPayHost() + "/order/pay.do?userId=" + account.getUserId() + "&token=" + account.getToken()
                    + "&clientId=" + CLIENT_ID + "&appOrder=order-" + i + "&amount=" + (i * 100));
        }
        List<Long> ids = new ArrayList<Long>();
        // The server's order list is shared with other accounts, so only this user's orders are
        // kept, in the server's list order.
        for (PayStub.Order order : server().getPay().getOrders()) {
            if (order.userId == account.getUserId()) {
                ids.add(order.orderId);
            }
        }
        return ids;
    }

    private void assertRow(String orderNo, String status, View row) {
        assertEquals(orderNo, ((TextView) row.findViewById(id("lib_business_detail_pay_order_id"))).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(id("lib_business_detail_pay_order_state"))).getText().toString());
    }

    private String pageLabel(PayActivity records) {
        return ((TextView) view(records, "select_page_view")).getText().toString();
    }

    /** The page label, the first record shown and the number of records shown. */
    private void assertPage(PayActivity records, String label, String firstOrderNo, int size) {
        assertEquals(label, pageLabel(records));
        ListAdapter adapter = ((ListView) view(records, "payrecord")).getAdapter();
        assertEquals(size, adapter.getCount());
        assertEquals(firstOrderNo, ((PayRecord) adapter.getItem(0)).getOrderNo());
    }

    private Dialog openPageDialog(PayActivity records, String page) {
        view(records, "select_page_layout").performClick();
        // The dialog is returned unconfirmed, so each caller decides when to press confirm and can
        // check whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("page_num"))).setText(page);
        return dialog;
    }
}
