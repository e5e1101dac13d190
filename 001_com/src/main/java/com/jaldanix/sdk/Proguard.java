package com.jaldanix.sdk;

/**
 * Marker interface: classes and enums implementing it keep their names when obfuscated.
 */
public interface Proguard {
}
