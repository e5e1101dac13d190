/*
 * Checks that DynamicFixManager.fixObject, with no fix config loaded, returns the exact object it
 * was given, compared by identity through assertSame.
 */
package com.lanbedor.main;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicFixManagerTest {

    @Test
    public void fixObjectHandsBackTheDefaultWithoutAFixConfig() {
        Object defaultObject = new Object();

        assertSame(defaultObject, DynamicFixManager.getInstance().fixObject(defaultObject));
    }
}
