/*
 * Runs the home screen: three buttons open the maker screen, the recording editor and the
 * saved-file list, a gift image animates, and a row of up to three native ad tiles is filled from
 * network callbacks. onCreate builds an AdMob interstitial and binds the views. It then creates
 * the MobPower ad object and asks the CloudTech service for native ads, falling back to MobPower
 * if CloudTech fails. Both ad callbacks append to their own list and post a message to adHandler,
 * which fills the tiles on the thread that created the activity. Once an interstitial has loaded,
 * the back key shows it, and closing it finishes the activity.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.bumptech.glide.Glide;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtedex.ringtone.devices.R;
import com.ixtedex.ringtone.devices.view.GiftAnimator;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.nativeads.api.NativeAds;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lib.helper.view.core.ViewHelper;

public class MainActivity extends Activity {

    private ImageView makeButton;
    private ImageView recordButton;
    private ImageView myButton;
    private LinearLayout adContainer;
    private TextView popularLabel;
    private RelativeLayout adLayout1;
    private RelativeLayout adLayout2;
    private RelativeLayout adLayout3;
    private ImageView adImage1;
    private ImageView adImage2;
    private ImageView adImage3;

    /**
     * Static, so it is shared by every instance; onCreate reads it once and then resets it to
     * false, so a set value affects only the next creation.
     */
    public static boolean skipActionCheck = false;
    /**
     * Sent to the editor as the was_get_content_intent extra; it keeps its default false when
     * skipActionCheck was set.
     */
    private boolean fromGetContent;
    private static Boolean initialized = false;

    /* Admob */
    static InterstitialAd interstitialAd;
    /**
     * Written only by the interstitial listener's load and failure callbacks and read by
     * onKeyDown; loadInterstitialAd does not reset it, so it keeps its last value until a new
     * callback fires.
     */
    static boolean adLoaded = false;

    /**
     * Renders the ad list that a message names: what 1 means the CloudTech list and what 2 means
     * the MobPower list. The number of tiles is the list size capped at 3, so 5 ads fill all three
     * tiles and 2 ads fill tiles 1 and 2. An empty list hides the whole ad container.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    if (ctNativeAds.size() > 0) {
                        int count = 3;
                        if (ctNativeAds.size() < 3) {
                            count = ctNativeAds.size();
                        }

                        adContainer.setVisibility(View.VISIBLE);
                        popularLabel.setVisibility(View.VISIBLE);

                        // Each shown tile loads its ad image into its ImageView with Glide and
                        // registers the tile layout as that ad's click area.
                        if (count == 1) {
                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(0).getImageUrl()).into(adImage1);
                            ctNativeAds.get(0).registeADClickArea(adLayout1);
                        } else if (count == 2) {
                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(0).getImageUrl()).into(adImage1);
                            ctNativeAds.get(0).registeADClickArea(adLayout1);

                            adLayout2.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(1).getImageUrl()).into(adImage2);
                            ctNativeAds.get(1).registeADClickArea(adLayout2);
                        } else {
                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(0).getImageUrl()).into(adImage1);
                            ctNativeAds.get(0).registeADClickArea(adLayout1);

                            adLayout2.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(1).getImageUrl()).into(adImage2);
                            ctNativeAds.get(1).registeADClickArea(adLayout2);

                            adLayout3.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(ctNativeAds.get(2).getImageUrl()).into(adImage3);
                            ctNativeAds.get(2).registeADClickArea(adLayout3);
                        }
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    // Needs nativeAds as well, because registerView on it binds each tile to its
                    // MobPower ad.
                    if (mobAds.size() > 0 && nativeAds != null) {

                        adContainer.setVisibility(View.VISIBLE);
                        popularLabel.setVisibility(View.VISIBLE);

                        int count = 3;
                        if (mobAds.size() < 3) {
                            count = mobAds.size();
                        }

                        if (count == 1) {
                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(0).getImageUrl()).into(adImage1);
                            nativeAds.registerView(mobAds.get(0), adLayout1);
                        } else if (count == 2) {

                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(0).getImageUrl()).into(adImage1);
                            nativeAds.registerView(mobAds.get(0), adLayout1);

                            adLayout2.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(1).getImageUrl()).into(adImage2);
                            nativeAds.registerView(mobAds.get(1), adLayout2);
                        } else {
                            adLayout1.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(0).getImageUrl()).into(adImage1);
                            nativeAds.registerView(mobAds.get(0), adLayout1);

                            adLayout3.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(2).getImageUrl()).into(adImage3);
                            nativeAds.registerView(mobAds.get(2), adLayout3);

                            adLayout2.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(mobAds.get(1).getImageUrl()).into(adImage2);
                            nativeAds.registerView(mobAds.get(1), adLayout2);
                        }
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Entries only accumulate through addAll and are never removed; the handler reads at most
     * indexes 0 to 2.
     */
    List<CTAdvanceNative> ctNativeAds = new ArrayList<>();
    /**
     * Stays null until onCreate constructs it.
     */
    private NativeAds nativeAds = null;
    List<Ad> mobAds = new ArrayList<>();

    private View.OnClickListener makeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, MakeActivity.class));
        }
    };

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchEditor();
        }
    };

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, FileViewFragmentActivity.class));
        }
    };

    /**
     * Launch the editor in record mode
     */
    private void launchEditor() {
        // Starts the editor by explicit class name with request code 1. If starting fails, the
        // exception is logged under the Ringdroid tag and otherwise ignored.
        try {
            Intent intent = new Intent(
                    Intent.ACTION_EDIT, Uri.parse("record"));
            intent.putExtra("was_get_content_intent", fromGetContent);
            intent.setClassName(
                    "com.ixtedex.ringtone.devices",
                    "com.ixtedex.ringtone.devices.RingdroidEditActivity");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    public void loadCloudTechAds() {
        // A success with at least one ad stores the ads and posts message 1, and an empty success
        // posts nothing. A failure hands over to loadMobPowerAds.
        MultiAdsEventListener listener = new MultiAdsEventListener() {
            @Override
            public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> ads) {
                if (ads.size() > 0) {
                    ctNativeAds.addAll(ads);
                    adHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAdviewClicked(CTNative ad) {
                super.onAdviewClicked(ad);
            }

            @Override
            public void onAdviewGotAdFail(CTNative ad) {
                loadMobPowerAds();
            }
        };
        // Asks for native ads with 1:1 images, with this activity as the context.
        CTService.getMultiNativeAds(10, "YOUR_CLOUDTECH_SLOT_ID", this, CTImageRatioType.RATIO_1_TO_1, listener);
    }

    public void loadMobPowerAds() {
        // Replaces the listener on the shared nativeAds before starting the load, so it must run
        // after onCreate has built that object.
        nativeAds.setListener(new AdListener() {
            @Override
            public void onAdLoaded(List<Ad> list) {
                // A non-empty result is appended to mobAds and message 2 is posted; fill() is then
                // called again whether or not the list was empty.
                if (list.size() > 0) {
                    mobAds.addAll(list);
                    adHandler.sendEmptyMessage(2);
                }
                nativeAds.fill();
            }

            // Load errors and all click events are ignored, so a MobPower failure leaves the ad
            // row as it was.
            @Override
            public void onLoadError(AdError adError) {
            }

            @Override
            public void onAdClickStart(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdClickEnd(Ad ad) {
            }
        });
        nativeAds.loadAd();
    }

    public void loadInterstitialAd() {
        // The new ad replaces whatever the static field held, and its listener reports the load
        // outcome through adLoaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing a shown ad clears the field and finishes this activity.
                interstitialAd = null;
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        loadInterstitialAd();

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        // Starts Adjust in production mode; onResume and onPause send it the matching lifecycle
        // events.
        Adjust.onCreate(new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION));

        makeButton = (ImageView) findViewById(R.id.main_make);
        recordButton = (ImageView) findViewById(R.id.main_record);
        myButton = (ImageView) findViewById(R.id.main_my);
        adContainer = (LinearLayout) findViewById(R.id.linear_ad);
        adLayout1 = (RelativeLayout) findViewById(R.id.relative1);
        adLayout2 = (RelativeLayout) findViewById(R.id.relative2);
        adLayout3 = (RelativeLayout) findViewById(R.id.relative3);

        adImage1 = (ImageView) findViewById(R.id.image1);
        adImage2 = (ImageView) findViewById(R.id.image2);
        adImage3 = (ImageView) findViewById(R.id.image3);
        popularLabel = (TextView) findViewById(R.id.Popular);

        ImageView giftImage = (ImageView) findViewById(R.id.gift);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_image);
        giftImage.startAnimation(animation);

        // prepare() and start() run here, before any tap on the gift image calls show().
        final GiftAnimator giftAnimator = new GiftAnimator(this);

        giftAnimator.prepare();
        giftAnimator.start();

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftAnimator.show();
            }
        });

        ViewHelper.init(getApplicationContext());
        makeButton.setOnClickListener(makeClickListener);
        recordButton.setOnClickListener(recordClickListener);
        myButton.setOnClickListener(myClickListener);

        // fromGetContent becomes true only when the launching intent's action is
        // ACTION_GET_CONTENT. The static flag is cleared afterwards either way.
        if (!skipActionCheck) {
            fromGetContent = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
        }
        skipActionCheck = false;

        try {
            // The window flag is looked up by name through reflection. If LayoutParams has no such
            // field, the exception is caught and the flag is simply not added.
            Field needsMenuKey = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(needsMenuKey.getInt(null));
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        }

        // Built before loadCloudTechAds because that load's failure path calls loadMobPowerAds,
        // which uses nativeAds.
        nativeAds = new NativeAds(this, "YOUR_MOBPOWER_PLACEMENT_ID", 10);
        nativeAds.fill();
        loadCloudTechAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is checked. Without a loaded interstitial, or once the field has been
        // cleared, the key gets default handling; if the ad reports it is loaded, it is shown
        // first. Every path still ends in super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!adLoaded) {
                return super.onKeyDown(keyCode, event);
            } else if (interstitialAd == null) {
                return super.onKeyDown(keyCode, event);
            } else if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng and Adjust pause calls here pair with their resume calls in onResume.
        MobclickAgent.onPause(this);
        Adjust.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Adjust.onResume(this);
    }
}
