/*
 * Reads the launch intent from the package manager, loads the class it names by reflection and
 * runs it through setup. It then advances the main looper in 100 ms steps until an activity has
 * asked to start another one. That one is built from the recorded intent, and its window's view
 * tree is walked. The wait has no limit, so a launcher that never starts a second activity keeps
 * the run going.
 */
package com.ixtedex.ringtone.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app as a phone would, under Robolectric: the launcher activity named by the manifest,
 * with the stubs/ media store registered. Prints the activity in front once the splash has handed
 * over, and its visible views. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any activity exists, so media queries made during create reach this
        // provider under the "media" authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher: " + front.getClass().getName());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        front = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // The return comes before the recursion, so an invisible or gone view hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are turned into entry
        // names. Any other id prints without one.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // A view with neither an id nor text is not printed, but its children are still visited.
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " id=" + id : "")
                    + (text != null && text.length() > 0 ? " text=\"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children reuse the same indent, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
