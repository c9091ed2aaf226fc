// Stand-in for the MobPower ad SDK: the error a failed load reports.
package com.mobpower.api;

public class AdError {
}
