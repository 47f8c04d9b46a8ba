// Stand-in for Crashlytics (not served by any registry here): the crash-reporting kit handed to
// Fabric.with, which reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
}
