/*
 * Signs in with a phone number, checks that the activity it lands on is MainActivity, then saves a
 * screenshot of it.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torromex.nurse.mvp.ui.activity.MainActivity;

import org.junit.Test;

public class MainShellTest extends AppRunner {
    @Test
    public void signedInStartOpensHome() throws Exception {
        Activity main = signIn("13800000001");
        assertEquals(MainActivity.class, main.getClass());
        // The condition never holds, so the wait runs to its limit and lets the home screen load
        // before the shot.
        waitFor(() -> false);
        shot(main, "main");
    }
}
