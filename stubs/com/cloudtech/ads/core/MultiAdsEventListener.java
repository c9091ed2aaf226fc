// Stand-in for the CloudTech ad SDK: the listener the app extends.
package com.cloudtech.ads.core;

import java.util.List;

public abstract class MultiAdsEventListener {
    public abstract void onMultiNativeAdsSuccessful(List<CTAdvanceNative> ads);

    public abstract void onAdviewGotAdFail(CTNative ad);

    public void onAdviewClicked(CTNative ad) {
    }
}
