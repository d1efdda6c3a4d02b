/*
 * Exposes one GeoBridge native module to React Native, built on the context it is handed, and
 * registers no view managers.
 */
package com.evrivex.android.geobridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the GeoBridge module with React Native.
 */
public class GeoBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new GeoBridge is made on each call.
        return Collections.singletonList(new GeoBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
