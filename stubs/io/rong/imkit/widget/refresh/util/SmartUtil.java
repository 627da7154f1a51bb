// Stand-in for RongCloud IMKit's SmartUtil, which no registry here serves: only the member the
// adapters call.
package io.rong.imkit.widget.refresh.util;

import android.content.res.Resources;

public class SmartUtil {
    /**
     * dp to pixels with the display's density, rounded.
     */
    public static int dp2px(float dpValue) {
        return Math.round(dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
