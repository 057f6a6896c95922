package com.galtetra.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.galtetra.Host;
import com.galtetra.entities.Baby;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameCourseTest {

    private ActivityController<BabyActivity> controller;

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    private BabyActivity newGame() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.skip_registration).performClick();
        Host.settle();
        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class).setup().get();
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        settings.findViewById(R.id.continue_btn).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        controller = Robolectric.buildActivity(BabyActivity.class, intent).setup();
        Host.settle();
        return controller.get();
    }

    @Test
    public void explore() {
        BabyActivity activity = newGame();
        Baby baby = activity.getBaby();
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        System.out.println("hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " dur " + baby.gameDuration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " mood " + baby.getMood());
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("menu " + menu);
        for (int k = 0; k < 60; k++) {
        long t0 = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        System.out.println("min took " + (System.currentTimeMillis() - t0) + " asleep " + baby.isAsleep() + " mood " + baby.getMood() + " tired " + baby.tiredAcc + " loc " + baby.getLocation());
        }
        long t0 = System.currentTimeMillis();
        System.out.println("hour took " + (System.currentTimeMillis() - t0) + " hunger " + baby.hungerAcc + " tired " + baby.tiredAcc + " score " + baby.score + " t " + baby.timePlayed + " mood " + baby.getMood() + " dialog " + ShadowDialog.getLatestDialog());
    }
}
