package com.evdavan.pay;

/**
 * 订单
 */
public class Order {
}
