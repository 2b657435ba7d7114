/*
 * Stand-in for the Crashlytics kit of a crash-reporting service, which is not rebuilt here:
 * a plain kit that Fabric.with accepts and that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
