// Stand-in for the MobPower ad SDK: the listener the app implements.
package com.mobpower.api;

import java.util.List;

public interface AdListener {
    void onAdLoaded(List<Ad> ads);

    void onLoadError(AdError error);

    void onAdClickStart(Ad ad);

    void onAdClicked(Ad ad);

    void onAdClickEnd(Ad ad);
}
