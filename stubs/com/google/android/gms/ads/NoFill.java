// Stand-in for the Google Mobile Ads SDK: every load answers "no ad", posted to the main looper so
// that it never arrives before the caller's next statement runs.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void post(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // 3 is the SDK's "no fill" error code.
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
