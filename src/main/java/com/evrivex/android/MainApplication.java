/*
 * Builds the app's single React Native host, with developer support switched off. The host gives
 * JavaScript React Native's core package plus the geo, intent and native-screen bridge packages.
 * SoLoader is initialised as soon as the application process is created.
 */
package com.evrivex.android;

import android.app.Application;

import com.evrivex.android.geobridge.GeoBridgePackage;
import com.evrivex.android.intentbridge.IntentBridgePackage;
import com.evrivex.android.nativescreenservice.NSSBridgePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * One host for the application's lifetime; getReactNativeHost always hands out this same
     * instance.
     */
    private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // JsSide in the tests reads this list by reflection, so every package added here
            // except MainReactPackage also has its modules made there.
            return Arrays.asList(
                    new MainReactPackage(),
                    new GeoBridgePackage(),
                    new IntentBridgePackage(),
                    new NSSBridgePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The second argument is the nativeExopackage flag; under Robolectric, ShadowSoLoader
        // replaces this call.
        SoLoader.init(this, false);
    }
}
