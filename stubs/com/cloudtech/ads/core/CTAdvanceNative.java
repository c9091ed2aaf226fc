// Stand-in for the CloudTech ad SDK: a native ad's content. The stand-in never delivers one.
package com.cloudtech.ads.core;

import android.view.View;

public class CTAdvanceNative extends CTNative {
    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public void registeADClickArea(View view) {
    }
}
