package com.jaldanix.sdk.floatwindow;

/**
 * An entry of the float menu strip. Buttons override performAction and isAvailable, separators
 * override onStateChanged and isSeparator; the defaults cover the rest.
 */
public interface FloatMenuItem {

    /**
     * Runs the item's action when it is tapped. A separator has none.
     */
    default void performAction() {
    }

    /**
     * Whether the item offers an action. A separator does not.
     */
    default boolean isAvailable() {
        return false;
    }

    /**
     * Called when the menu state changes. Buttons ignore it.
     */
    default void onStateChanged() {
    }

    /**
     * Whether the item is only a separator line.
     */
    default boolean isSeparator() {
        return false;
    }
}
