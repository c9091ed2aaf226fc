package com.ixtedex.ringtone.devices.check;

import android.app.Activity;

/**
 * Decides whether the splash may still show its interstitial.
 */
public class RingtoneChecker {

    /**
     * True while the activity is still on screen: not null and not finishing.
     */
    public static boolean shouldShowAd(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
