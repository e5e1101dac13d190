/*
 * One payment record parsed from JSON by Gson and passed between components as a Parcelable. Its
 * values arrive under the keys createTime, amount, appOrder, payStatus and chargeStatus, and
 * writeToParcel and CREATOR move the same five fields in one fixed order.
 */
package com.jaldanix.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayRecord implements Parcelable {

    public static final int STATUS_NONE = 0;

    public static final int STATUS_PAID = 1;

    /**
     * Same value as STATUS_PAID, so comparing against either constant tests for 1.
     */
    public static final int STATUS_CHARGED = STATUS_PAID;

    //生成订单时间
    @Expose
    @SerializedName("createTime")
    private long createTime;

    //订单价格
    @Expose
    @SerializedName("amount")
    private int price;

    /**
     * Mapped from the "appOrder" key; it is the first value written to the parcel.
     */
    @Expose
    @SerializedName("appOrder")
    private String orderNo;

    @Expose
    @SerializedName("payStatus")
    private int payStatus;

    @Expose
    @SerializedName("chargeStatus")
    private int chargeStatus;

    /**
     * Reads must follow writeToParcel's order exactly: string, long, int, int, int. Swapping two
     * reads of the same type gives wrong values silently, and other changes shift every later
     * field.
     */
    public static Creator<PayRecord> CREATOR = new Creator<PayRecord>() {

        @Override
        public PayRecord[] newArray(int size) {
            return new PayRecord[size];
        }

        @Override
        public PayRecord createFromParcel(Parcel source) {
            // Built through the no-arg constructor and filled by the setters.
            PayRecord record = new PayRecord();

            record.setOrderNo(source.readString());
            record.setCreateTime(source.readLong());
            record.setPrice(source.readInt());
            record.setPayStatus(source.readInt());
            record.setChargeStatus(source.readInt());

            return record;
        }
    };


    public long getCreateTime() {
        return createTime;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields carry file descriptors.
        return 0;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPrice() {
        return price;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "PayRecord{" +
                "orderNo='" + orderNo + '\'' +
                ", makeOrderTime=" + createTime +
                ", price=" + price +
                ", payStatus=" + payStatus +
                ", chargeStatus=" + chargeStatus +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in createFromParcel at the same position.
        dest.writeString(orderNo);
        dest.writeLong(createTime);
        dest.writeInt(price);
        dest.writeInt(payStatus);
        dest.writeInt(chargeStatus);
    }
}
