// Stand-in for the CloudTech ad SDK (no registry serves it; ads are not rebuilt here): every request
// for native ads fails, posted to the main looper.
package com.cloudtech.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CTService {
    public static void init(Context context, String slotId) {
    }

    public static void getMultiNativeAds(int count, String slotId, Context context,
                                         CTImageRatioType ratio, final MultiAdsEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdviewGotAdFail(new CTNative());
            }
        });
    }
}
