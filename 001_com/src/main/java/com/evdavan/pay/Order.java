package com.evdavan.pay;

/**
 * 支付订单。具体的订单内容由各支付实现的子类定义。
 */
public abstract class Order {
}
