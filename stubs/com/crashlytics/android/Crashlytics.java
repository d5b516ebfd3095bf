package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which is not served: App hands it to Fabric.with, which reports
 * nothing.
 */
public class Crashlytics {
}
