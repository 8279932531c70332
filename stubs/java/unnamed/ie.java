/* Stand-in for ExoPlayer 2's Util (not served here): the user agent only. */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class ie {

    public static String W(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
