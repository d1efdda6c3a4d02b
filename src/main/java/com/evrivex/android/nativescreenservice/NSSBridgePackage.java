/*
 * Gives React Native one NSSBridge module, built on the context it passes in, and no view
 * managers.
 */
package com.evrivex.android.nativescreenservice;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the NSSBridge module with React Native.
 */
public class NSSBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module on the given context; the singleton list holds it and
        // cannot be changed.
        return Collections.singletonList(new NSSBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exposed, so this list stays empty.
        return Collections.emptyList();
    }
}
