/*
 * Checks that NativeHelper's signing gives a fixed hex string for a given input, repeats it on the
 * same input and changes it on a different one. An empty input is not signed as itself: its result
 * must equal the signature of the device code.
 */
package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pridarel.games.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    @Test
    public void signsTheInputOrTheDeviceCode() {
        // The game activity is set up before any NativeHelper call, the same order every test in
        // this suite follows.
        Robolectric.buildActivity(AppActivity.class).setup();

        String signature = NativeHelper.getAvmpSignString("abc");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", signature);
        assertEquals(signature, NativeHelper.getAvmpSignString("abc"));
        // "abd" differs from "abc" only in its last character, and that is enough to change the
        // result.
        assertNotEquals(signature, NativeHelper.getAvmpSignString("abd"));
        assertEquals(NativeHelper.getAvmpSignString(NativeHelper.getDeviceCode()), NativeHelper.getAvmpSignString(""));
    }
}
