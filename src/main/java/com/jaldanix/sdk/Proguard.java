package com.jaldanix.sdk;

/**
 * 用于代码混淆
 */
public interface Proguard {
}
