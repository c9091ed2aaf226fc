/*
 * Checks the app's first screens. The splash started by the launcher intent hands over to the home
 * activity, and leaving the splash with back starts nothing. On home, the gift button opens the ad
 * panel with an empty grid, and back finishes the activity. Each test builds its activities
 * straight from Robolectric, and the later ones drain the main looper before acting.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.ixtedex.ringtone.devices.MainTab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherShowsSplashThenHomeOnceTheAdFails() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        OverActivity splash = Robolectric.buildActivity(OverActivity.class, launch).setup().get();
        // By the end of setup the splash has already asked for the home activity and is finishing.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The four entry buttons of home, gift included, have to be visible.
        for (int id : new int[]{R.id.main_make, R.id.main_record, R.id.main_my, R.id.gift}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void splashLeftWithBackBeforeTheAdAnswersOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create runs, so the splash is left before it ever resumes. Draining the looper
        // afterwards gives any delayed start the chance to appear.
        ActivityController<OverActivity> splash = Robolectric.buildActivity(OverActivity.class).create();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void giftOpensAnEmptyPanel() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted while home was set up before the gift button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.gift).performClick();

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // A count of 0 is the grid's state before any ad batch has arrived.
        assertEquals(0, PhoneSetup.find(panel.getWindow().getDecorView(), GridView.class).getCount());
    }

    @Test
    public void backFinishesHomeWhenNoInterstitialLoaded() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A full down-and-up press, the way a hardware back key sends it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
