// Stand-in for an unknown outside view-helper library that no registry serves: init does nothing.
package lib.helper.view.core;

import android.content.Context;

public class ViewHelper {
    public static void init(Context context) {
    }
}
