/*
 * Sets up three advertising SDKs once per process when the application starts, before any activity
 * is created. Each SDK gets the application context and its own identifiers.
 */
package com.ixtedex.ringtone.devices;

import android.app.Application;

import com.cloudtech.ads.core.CTService;
import com.mobpower.api.SDK;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDK.init(this, "YOUR_MOBPOWER_APP_ID", "YOUR_MOBPOWER_APP_KEY");
        MobVistaSDK mobVistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        mobVistaSDK.init(mobVistaSDK.getMVConfigurationMap("YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_APP_KEY"), this);
        CTService.init(this, "YOUR_CLOUDTECH_SLOT_ID");
    }
}
