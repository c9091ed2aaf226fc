/*
 * Opens the main tab activity with an audio pick intent under Robolectric and checks three things:
 * its action bar holds a library tab and a ringtone tab, choosing a tab moves the ViewPager and
 * paging moves the selected tab, and a relaunch after destroy comes back on the last tab. An MP3
 * is written to MainTabActivity.shareFolder before the ringtone tab is shown, and that tab's list
 * is expected to hold exactly that one file.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
    }

    private static ActivityController<MainTabActivity> open() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        return Robolectric.buildActivity(MainTabActivity.class, pick).setup();
    }

    @Test
    public void tabsFollowThePagerBothWaysAndTheLastTabIsRestored() throws Exception {
        ActivityController<MainTabActivity> controller = open();
        MainTabActivity tabs = controller.get();
        ActionBar bar = tabs.getSupportActionBar();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        assertEquals(2, bar.getTabCount());
        assertEquals(tabs.getString(R.string.Library_tab), bar.getTabAt(0).getText().toString());
        assertEquals(tabs.getString(R.string.Ringtone_tab), bar.getTabAt(1).getText().toString());

        PhoneSetup.writeMp3(new File(MainTabActivity.shareFolder, "new.mp3"), 10);
        bar.selectTab(bar.getTabAt(1));
        PhoneSetup.idle();
        assertEquals(1, pager.getCurrentItem());
        // The pager's fragment is found by the tag android:switcher:<pager id>:<position> that
        // FragmentPagerAdapter gives it.
        ListView ringtones = (ListView) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.file_path_list);
        assertEquals(1, ringtones.getAdapter().getCount());

        pager.setCurrentItem(0);
        PhoneSetup.idle();
        assertEquals(0, bar.getSelectedNavigationIndex());
        pager.setCurrentItem(1);
        PhoneSetup.idle();
        // The first activity is destroyed before the second open, so the expected tab 1 cannot
        // come from a live instance.
        controller.pause().stop().destroy();

        MainTabActivity again = open().get();
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }
}
