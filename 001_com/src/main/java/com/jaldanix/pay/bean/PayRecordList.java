/*
 * Gson-mapped page of records: count comes from "total" and records from "orders". RecordQueryTask
 * treats a null or empty records list as no records and copies count into RecordPage, so count can
 * exceed the list size.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayRecordList {

    /**
     * 结果数量
     */
    @Expose
    @SerializedName("total")
    private int count;
    
    /**
     * 结果列表
     */
    @Expose
    @SerializedName("orders")
    private List<PayRecord> records;

    public List<PayRecord> getRecords() {
        return records;
    }

    public void setRecords(List<PayRecord> records) {
        this.records = records;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "PayRecordList{" +
                "count=" + count +
                ", payRecordList=" + records +
                '}';
    }
}
