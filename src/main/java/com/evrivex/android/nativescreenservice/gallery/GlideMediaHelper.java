/*
 * Wraps a resource string in a GlideMediaLoader and returns it as a MediaInfo for
 * ScrollGalleryView, attaching the caption only when one is given.
 */
package com.evrivex.android.nativescreenservice.gallery;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.builder.BasicMediaHelper;

/**
 * Helper class for creating media objects
 */
public class GlideMediaHelper extends BasicMediaHelper {
    public MediaInfo image(String resource, String description) {
        return mediaInfo(resource, description);
    }

    private MediaInfo mediaInfo(String resource, String description) {
        // A null description selects the one-argument factory, so no caption is passed.
        if (description != null) {
            return MediaInfo.mediaLoader(new GlideMediaLoader(resource), description);
        }
        return MediaInfo.mediaLoader(new GlideMediaLoader(resource));
    }
}
