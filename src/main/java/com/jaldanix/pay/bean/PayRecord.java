/*
 * One payment record, filled by Gson from JSON fields whose names differ from the Java fields, and
 * passed between Android components as a Parcelable. Writing and reading use one fixed field
 * order, so writeToParcel and createFromParcel must change together.
 */
package com.jaldanix.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayRecord implements Parcelable {
    /**
     * STATUS_PAID and CHARGE_DONE both equal 1, so a value of 1 is only clear once you know which
     * status field it came from.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_PAID = 1;
    public static final int CHARGE_DONE = 1;

    @SerializedName("appOrder")
    @Expose
    private String orderNo;

    @SerializedName("createTime")
    @Expose
    private long createTime;

    /**
     * The JSON amount field lands here as an int and travels through the parcel as an int.
     */
    @SerializedName("amount")
    @Expose
    private int price;

    @SerializedName("payStatus")
    @Expose
    private int payStatus;

    @SerializedName("chargeStatus")
    @Expose
    private int chargeStatus;

    /**
     * Rebuilds a record by reading a string, a long and three ints in the order writeToParcel
     * wrote them. Reading in any other order would put values into the wrong fields.
     */
    public static Creator<PayRecord> CREATOR = new Creator<PayRecord>() {
        @Override
        public PayRecord[] newArray(int size) {
            return new PayRecord[size];
        }

        @Override
        public PayRecord createFromParcel(Parcel source) {
            PayRecord payRecord = new PayRecord();
            payRecord.setOrderNo(source.readString());
            payRecord.setCreateTime(source.readLong());
            payRecord.setPrice(source.readInt());
            payRecord.setPayStatus(source.readInt());
            payRecord.setChargeStatus(source.readInt());
            return payRecord;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is orderNo, createTime, price, payStatus, chargeStatus, which is the order
     * createFromParcel reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeLong(createTime);
        dest.writeInt(price);
        dest.writeInt(payStatus);
        dest.writeInt(chargeStatus);
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    @Override
    public String toString() {
        // The createTime value is printed under the label makeOrderTime.
        return "PayRecord{" +
                "orderNo='" + orderNo + '\'' +
                ", makeOrderTime=" + createTime +
                ", price=" + price +
                ", payStatus=" + payStatus +
                ", chargeStatus=" + chargeStatus +
                '}';
    }
}
