/*
 * Application subclass that starts Crashlytics crash reporting through Fabric, then initializes
 * DBFlow, before any activity is created.
 */
package net.obbedex.datausage;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        FlowManager.init(this);
    }

}
