/*
 * Stand-in for the Crashlytics crash reporting kit, which no registry serves here. The app only
 * hands a new instance to Fabric.with; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
