// Stand-in for the Adjust attribution SDK (the code mixes two API generations that no served
// version has together; attribution is not rebuilt here).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
