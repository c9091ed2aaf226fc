// Stand-in for the MobPower ad SDK: a native ad's content. The stand-in never delivers one.
package com.mobpower.api;

public class Ad {
    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getBody() {
        return null;
    }
}
