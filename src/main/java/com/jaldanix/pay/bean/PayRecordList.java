/*
 * Gson model of one page of the record query: total maps to count, which RecordQueryTask stores as
 * the pager's count, and orders maps to that page's records.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayRecordList {

    @SerializedName("total")
    @Expose
    private int count;

    /**
     * Null when the JSON has no orders; RecordQueryTask treats null and empty alike, as no
     * records.
     */
    @SerializedName("orders")
    @Expose
    private List<PayRecord> records;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PayRecord> getRecords() {
        return records;
    }

    public void setRecords(List<PayRecord> records) {
        this.records = records;
    }

    @Override
    public String toString() {
        return "PayRecordList{" +
                "count=" + count +
                ", payRecordList=" + records +
                '}';
    }
}
