/*
 * Plain data holder for one pay order with five fields, each read and written only through its own
 * getter and setter. No value is checked, so null strings and zero or negative numbers are stored
 * as given.
 */
package com.jaldanix.pay.bean;

import com.evdavan.pay.Order;

/**
 * Order passed to payWithUserInfo. The price is in fen (1/100 yuan).
 */
public class JaldaNixOrder extends Order {

    private String orderNo;
    private String description;
    private String ext;
    /**
     * Whole fen; for example, 6.00 yuan is stored as 600.
     */
    private int price;
    /**
     * Stays 0 until setServerId is called.
     */
    private int serverId;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
