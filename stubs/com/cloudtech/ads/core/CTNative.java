// Stand-in for the CloudTech ad SDK: the ad view a callback names.
package com.cloudtech.ads.core;

public class CTNative {
}
