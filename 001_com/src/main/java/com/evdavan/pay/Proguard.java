package com.evdavan.pay;

/**
 * Marker interface: classes implementing it keep their names when obfuscated.
 */
public interface Proguard {
}
