/*
 * Exposes sharing and launch-event access to React Native as the IntentBridge module, and pushes
 * intent events to JavaScript. Image sharing turns a file path into a content URI through a
 * FileProvider and grants read and write access to the receiving app before starting the activity.
 * Every exported method settles its promise: it resolves with null on success, and it rejects with
 * anything thrown, including Errors. The most recently constructed module is kept in a static
 * field so code that is not part of React can reach it.
 */
package com.evrivex.android.intentbridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.List;

public class IntentBridge extends ReactContextBaseJavaModule {

    /**
     * Overwritten each time the module is constructed, and null until the first construction.
     */
    private static IntentBridge instance;
    private ReactApplicationContext reactContext;

    IntentBridge(final ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        IntentBridge.instance = this;
    }

    public void forwardEvent(String event) {
        // When no JavaScript instance is active, the event is dropped rather than buffered.
        if(reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("AndroidIntent", event);
        }
    }

    @ReactMethod
    public void getLaunchEvent(Promise promise) {
        // The event is read once. After it is returned here, a later call resolves with null until
        // another launch event is set.
        promise.resolve(IntentListener.getInstance().getLaunchEvent());
    }

    @ReactMethod
    public void share(String text, String imgUri, Promise promise ) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The argument is treated as a plain file path, not parsed as a URI string.
        File imageFileToShare = new File( imgUri );
        try {
            // getUriForFile throws for a file outside the provider's folders, which rejects the
            // promise.
            Uri uri = FileProvider.getUriForFile(this.reactContext, "com.evrivex.android.provider", imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri );

            // Grant access to the shared file to every app that can handle the intent
            List<ResolveInfo> resInfoList = reactContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfoList) {
                String packageName = info.activityInfo.packageName;
                // Each matching package gets both read and write access. If no activity matches,
                // nothing is granted, but the chooser is still started.
                this.reactContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // getCurrentActivity can return null, for example when the app has no foreground
            // activity. The resulting NullPointerException is caught below and rejects the
            // promise.
            this.reactContext.getCurrentActivity().startActivity(Intent.createChooser(shareIntent, "Share"));
            promise.resolve(null);
        } catch (Exception | Error e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void shareTextWithPackage(String text, String packageName, Promise promise ) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Fixing the package limits the chooser to that app's activities.
        shareIntent.setPackage(packageName);

        try {
            this.reactContext.getCurrentActivity().startActivity(Intent.createChooser(shareIntent, "Share"));
            promise.resolve(null);
        } catch (Exception | Error e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void shareImageWithPackage(String text, String imgUri, String packageName, Promise promise) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        File imageFileToShare = new File(imgUri);
        try {
            Uri uri = FileProvider.getUriForFile(this.reactContext, "com.evrivex.android.provider", imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri );
            shareIntent.setPackage(packageName);

            this.reactContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The intent starts directly, without a chooser. If the package is not installed,
            // startActivity throws and the promise is rejected.
            this.reactContext.getCurrentActivity().startActivity(shareIntent);
            promise.resolve(null);
        } catch (Exception | Error e) {
            promise.reject(e);
        }
    }

    public static IntentBridge getInstance() {
        return IntentBridge.instance;
    }

    @Override
    public String getName() {
        return "IntentBridge";
    }
}
