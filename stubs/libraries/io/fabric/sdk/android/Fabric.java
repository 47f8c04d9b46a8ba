// Stand-in for Fabric's SDK (not served by any registry here): crash reporting is a hosted
// service, so this only accepts the start-up call.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /** Accepts the kits; nothing is reported anywhere. */
    public static void with(Context context, Kit... kits) {
    }
}
