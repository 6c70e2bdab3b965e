package com.torromex.nurse;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command (mvn test -Dtest=AppStart): the stand-in servers come up, the launcher
 * activity runs, and the screen that shows is printed and saved as target/screens/start.png.
 */
public class AppStart extends AppRunner {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in nurse server: " + server().baseUrl());
        useStandIns();
        Activity shown = launch();
        // Follows each activity the one before it started until none is pending, so the saved shot
        // is of the last screen reached.
        for (Activity next = shown; next != null; next = next()) {
            shown = next;
            idleFor(2000);
        }
        System.out.println("shown: " + shown.getClass().getName() + " -> " + shot(shown, "start").getPath());
    }
}
