/*
 * Stand-in for the Fabric crash-reporting SDK, which is not rebuilt here: with() takes the
 * kits and starts nothing, so MainApplication runs on.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
