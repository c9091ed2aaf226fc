// Stand-in for the CloudTech ad SDK: the image ratio asked for.
package com.cloudtech.ads.core;

public enum CTImageRatioType {
    RATIO_1_TO_1
}
