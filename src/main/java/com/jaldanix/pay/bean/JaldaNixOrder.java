/*
 * Mutable order that pay code fills through setters: order number, price, description, server id
 * and an extra string ext, each kept as given. It extends Order, so it can be passed wherever an
 * Order is taken.
 */
package com.jaldanix.pay.bean;

import com.evdavan.pay.Order;

/**
 * 游戏下的订单，price 以分为单位
 */
public class JaldaNixOrder extends Order {

    private String orderNo;
    /**
     * For example, 6.00 yuan is stored as 600.
     */
    private int price;
    private String description;
    private int serverId;
    private String ext;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
