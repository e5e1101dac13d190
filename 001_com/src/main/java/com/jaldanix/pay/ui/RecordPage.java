/*
 * Caches payment record lists by page number, along with a current-page pointer and a total count.
 * Current records are read and stored under the current page, so callers set the page before
 * calling setCurrentRecords.
 */
package com.jaldanix.pay.ui;

import com.jaldanix.pay.bean.PayRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordPage {
    private Map<Integer, List<PayRecord>> pages = new HashMap<Integer, List<PayRecord>>();

    private int currentPage;

    private int count;

    public void putPage(int page, List<PayRecord> records) {
        pages.put(page, records);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<PayRecord> getCurrentRecords() {
        // Returns null when the current page has not been cached.
        return pages.get(currentPage);
    }

    public void setCurrentRecords(List<PayRecord> records) {
        pages.put(currentPage, records);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns null when the page has not been loaded; callers then fetch it.
     */
    public List<PayRecord> getPage(int page) {
        return pages.get(page);
    }
}
