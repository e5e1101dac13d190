/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): an entry of
 * its float window menu.
 */
package com.tortatix.sdk.core.ui.floatview;

/**
 * An entry a channel adds to the framework's float window menu through
 * SDKBase.getFloatViewItemImpl. The channel in this project adds none, so it carries no fields.
 */
public class FloatViewItem {
}
