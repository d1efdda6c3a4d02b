/*
 * Exposes native screens to React Native JavaScript. openLightbox copies JS arrays of image URLs
 * and captions into an Intent bundle and starts GalleryView, which reads the same "urls" and
 * "descriptions" keys. The two dialog methods flatten a params map's "title", "description" and
 * "options" into strings and a LinkedList. They hand these, with the promise, to a new
 * DialogWrapper. Every method works on the current activity.
 */
package com.evrivex.android.nativescreenservice;

import android.content.Intent;
import android.os.Bundle;

import com.evrivex.android.nativescreenservice.gallery.DialogWrapper;
import com.evrivex.android.nativescreenservice.gallery.GalleryView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.LinkedList;

public class NSSBridge extends ReactContextBaseJavaModule {
  public NSSBridge(final ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void openLightbox(ReadableArray urls, ReadableArray descriptions, Promise promise) {
    String[] urlArray = new String[urls.size()];
    String[] descriptionArray = new String[descriptions.size()];
    for (int i = 0; i < urls.size(); i++) {
      ReadableType readableType = urls.getType(i);
      // Non-string entries become an empty URL and an empty caption at that index, so positions
      // stay aligned with urls.
      switch (readableType) {
        case String:
          urlArray[i] = urls.getString(i);
          // Captions are read at the URL's index, so descriptions must be parallel to urls.
          descriptionArray[i] = descriptions.getString(i);
          break;
        default:
          urlArray[i] = "";
          descriptionArray[i] = "";
          break;
      }
    }
    Bundle bundle = new Bundle();
    bundle.putStringArray("urls", urlArray);
    bundle.putStringArray("descriptions", descriptionArray);
    Intent intent = new Intent(getCurrentActivity(), GalleryView.class);
    intent.putExtras(bundle);
    getCurrentActivity().startActivity(intent);

    // Resolves with no value once the activity is launched, not when the gallery closes.
    promise.resolve(null);
  }

  @ReactMethod
  public void openDialog(ReadableMap params, Promise promise) {
    ReadableArray options = params.getArray("options");
    String title = params.getString("title");

    LinkedList<String> optionList = new LinkedList<String>();
    for (int i = 0; i < options.size(); i++) {
      optionList.add(options.getString(i));
    }

    DialogWrapper dialogWrapper = new DialogWrapper();
    // The promise is passed on unresolved, so DialogWrapper decides when and how the JS call
    // settles.
    dialogWrapper.openDialog(getCurrentActivity(), title, optionList, promise);
  }

  @ReactMethod
  public void openDialogWithDescription(ReadableMap params, Promise promise) {
    ReadableArray options = params.getArray("options");
    String title = params.getString("title");
    String description = params.getString("description");

    LinkedList<String> optionList = new LinkedList<String>();
    for (int i = 0; i < options.size(); i++) {
      optionList.add(options.getString(i));
    }

    DialogWrapper dialogWrapper = new DialogWrapper();
    dialogWrapper.openDialogWithDescription(getCurrentActivity(), title, description, optionList, promise);
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this name in NativeModules.
    return "NativeScreenBridge";
  }
}
