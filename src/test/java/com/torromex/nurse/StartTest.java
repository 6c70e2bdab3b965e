/*
 * Checks that launching the app, with nothing saved or with plain strings saved under USER and
 * HOSPITAL where objects are expected, leads to LoginActivity as the next activity after 2 seconds
 * of idling.
 */
package com.torromex.nurse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.mvp.ui.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppRunner {
    @Test
    public void launcherOpensLoginWhenNothingIsSaved() throws Exception {
        launch();
        idleFor(2000);
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void launcherOpensLoginWhenSavedDataCannotBeRead() throws Exception {
        SPUtil.put("USER", "not a user");
        SPUtil.put("HOSPITAL", "not a hospital");
        launch();
        idleFor(2000);
        Activity shown = next();
        assertEquals(LoginActivity.class, shown.getClass());
    }
}
