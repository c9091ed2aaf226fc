// Stand-in for the MobPower ad SDK (no registry serves it; ads are not rebuilt here).
package com.mobpower.api;

import android.content.Context;

public class SDK {
    public static void init(Context context, String appId, String appKey) {
    }
}
