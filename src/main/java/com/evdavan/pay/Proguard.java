package com.evdavan.pay;

/**
 * 用于代码混淆
 */
public interface Proguard {
}
