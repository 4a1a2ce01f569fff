/*
 * Stand-in for the Fabric crash reporting SDK, which no registry serves here. The app only starts
 * it with Fabric.with(context, new Crashlytics()); this stand-in accepts that call and sends
 * nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * The body is empty, so no kit is started or kept, unlike the real Fabric.with.
     */
    public static void with(Context context, Object... kits) {
    }
}
