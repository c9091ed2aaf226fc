/*
 * Hosts a two-page swipeable screen whose pages are mirrored as action bar tabs: a media library
 * fragment and a file browser fragment. TabPagerAdapter owns the tab list and keeps the pager and
 * the tabs in step in both directions: swiping selects a tab, and selecting a tab moves the pager.
 * The selected index is saved to the default SharedPreferences under "tab" in onPause and restored
 * in onCreate. Back presses are swallowed. refreshFirstTab rebuilds the first page and runs on
 * configuration changes while that page is selected.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.ixtedex.ringtone.devices.MediaSelectFragment;
import com.ixtedex.ringtone.devices.R;
import com.ixtedex.ringtone.devices.browser.FileBrowserFragment;

import java.util.ArrayList;

public class MainTabActivity extends SherlockFragmentActivity {

    /**
     * Path of a RingtoneMaker folder under external storage, computed once when the class loads.
     */
    public final static String shareFolder = Environment.getExternalStorageDirectory()
            .getPath() + "/RingtoneMaker";

    TabPagerAdapter tabAdapter;
    ViewPager pager;
    ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_pager);

        pager = (ViewPager) findViewById(R.id.pager);
        // With only two pages, this keeps both fragments alive while the other page is shown.
        pager.setOffscreenPageLimit(2);

        final ActionBar actionBar = getSupportActionBar();

        // tab navigation, hide home icon and title
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        // The adapter attaches itself to the pager, so the tabs added next appear as pages. The
        // order of the addTab calls fixes the page indexes, 0 for the library and 1 for the file
        // browser, and onPageSelected relies on that.
        tabAdapter = new TabPagerAdapter(this, pager);
        tabAdapter.addTab(actionBar.newTab()
                        .setText(R.string.Library_tab),
                MediaSelectFragment.class, null);
        tabAdapter.addTab(actionBar.newTab()
                        .setText(R.string.Ringtone_tab),
                FileBrowserFragment.class, null);

        // restore last selected tab
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 on first launch. Selecting the tab goes through the adapter's tab
        // listener, which moves the pager to the same page.
        int tab = prefs.getInt("tab", 0);
        actionBar.setSelectedNavigationItem(tab);
    }

    public void refreshFirstTab() {
        // Refresh is done by simply destroying and recreating the fragment.
        tabAdapter.destroyItem(pager, 0, tabAdapter.getItem(0));
        tabAdapter.instantiateItem(pager, 0);
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If on first tab during config change we need to destroy and recreate the fragment
        if (getSupportActionBar().getSelectedNavigationIndex() == 0) {
            refreshFirstTab();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // save last selected tab so we can reopen it on restart
        SharedPreferences.Editor prefEditor
                = PreferenceManager.getDefaultSharedPreferences(this).edit();
        int tab = getSupportActionBar().getSelectedNavigationIndex();
        prefEditor.putInt("tab", tab);
        // commit() writes synchronously, so the index is stored before the call returns.
        prefEditor.commit();
    }


    // ViewPager and ActionBar Tab support
    public static class TabPagerAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
        private final Context context;
        private final ActionBar actionBar;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

        /**
         * Registers itself as both the pager's adapter and its page-change listener, so the caller
         * only has to construct it.
         */
        public TabPagerAdapter(MainTabActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            context = activity;
            actionBar = activity.getSupportActionBar();

            viewPager = pager;
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }

        /**
         * A per-tab record that also serves as the action bar tab's tag; its fragment is created
         * lazily by getItem and then reused.
         */
        static final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle arguments;
            private Fragment fragment;

            TabInfo(Class<?> _fragmentClass, Bundle _arguments) {
                fragmentClass = _fragmentClass;
                arguments = _arguments;
            }
        }

        /**
         * The info joins tabs before actionBar.addTab, so if adding the tab selects it,
         * onTabSelected can already find it. notifyDataSetChanged then lets the pager see the new
         * count.
         */
        public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle arguments) {
            TabInfo info = new TabInfo(fragmentClass, arguments);
            tab.setTag(info);
            tab.setTabListener(this);

            tabs.add(info);
            actionBar.addTab(tab);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // Builds the fragment from its class name and arguments on the first request, then
            // returns the same cached instance every time after that.
            if (info.fragment == null) {
                info.fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
            }
            return info.fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping selects the matching tab, the reverse of onTabSelected. Page 1 is cast to
            // FileBrowserFragment, so this depends on the tab order set in onCreate. Its list is
            // refreshed only once that fragment's activity field is non-null.
            actionBar.setSelectedNavigationItem(position);
            if (position == 1) {
                if ((((FileBrowserFragment) getItem(position)).activity) != null) {
                    ((FileBrowserFragment) getItem(position)).refreshList();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            for (int i = 0; i < tabs.size(); i++) {

                // Tabs are matched by identity with the TabInfo stored as each tab's tag; for
                // example, the second tab's tag is tabs.get(1), which moves the pager to page 1.
                if (tabs.get(i) == tag) {
                    viewPager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
