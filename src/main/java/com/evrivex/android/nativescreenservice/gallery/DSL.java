/*
 * Builds gallery MediaInfo items through one shared, statically held GlideMediaHelper.
 */
package com.evrivex.android.nativescreenservice.gallery;

import com.veinhorn.scrollgalleryview.MediaInfo;

public class DSL {


    private static GlideMediaHelper mediaHelper = new GlideMediaHelper();

    public static MediaInfo image(String resource, String description) {
        return mediaHelper.image(resource, description);
    }
}
