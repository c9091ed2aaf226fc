/*
 * Acts as a launch screen that loads an interstitial ad and then either shows it or moves on to
 * MainActivity. A static handler, the ad listener and static fields pass state between the steps:
 * a successful load posts message 0, and a failed load posts message 1. On message 0,
 * RingtoneChecker decides whether the loaded ad is shown, with MainActivity started when the ad
 * closes, or MainActivity is started at once. onDestroy clears the stored activity and any pending
 * messages.
 */
package com.ixtedex.ringtone.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtedex.ringtone.devices.MainTab.MainActivity;
import com.ixtedex.ringtone.devices.check.RingtoneChecker;

public class OverActivity extends Activity {
    /**
     * Static so that the static handler and launchMainActivity can reach the live screen. It is
     * null after onDestroy.
     */
    static Activity currentActivity;
    static boolean adLoaded=false;
    static InterstitialAd interstitialAd;
    /**
     * Message 0 means the ad loaded and message 1 means it failed.
     */
    private static Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(RingtoneChecker.shouldShowAd(currentActivity)){
                    // When the checker asks for an ad but none is ready, this message launches
                    // nothing.
                    if (adLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }else{
                    launchMainActivity();
                }
            }
            if(msg.what == 1){
                launchMainActivity();
            }
        }
    };

    public static void launchMainActivity(){
        // Nothing is launched once the user has left the splash.
        if(currentActivity == null || currentActivity.isFinishing()){
            return;
        }
        currentActivity.startActivity( new Intent(currentActivity, MainActivity.class));
        currentActivity.finish();
    }

    public void loadInterstitialAd(){
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId("");
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Drops the ad reference before moving on to MainActivity.
                interstitialAd=null;
                launchMainActivity();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoaded=false;
                // Blocks the calling thread for 500 ms before posting the failure message.
                SystemClock.sleep(500);
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded=true;
                SystemClock.sleep(500);
                handler.sendEmptyMessage(0);
            }
        });
        interstitialAd.loadAd(adRequest);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over);
        currentActivity=this;
        loadInterstitialAd();
        MainActivity.skipActionCheck=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity=null;
        // Removes any pending 0 or 1 message so that none is handled after this screen is gone.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
