/*
 * Stand-in for the ScrollGalleryView library, which no registry here serves: only the members
 * this project calls, written from its callers.
 */
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * One gallery item: the loader that shows it and an optional description.
 */
public class MediaInfo {
    final MediaLoader loader;
    final String description;

    private MediaInfo(MediaLoader loader, String description) {
        this.loader = loader;
        this.description = description;
    }

    public static MediaInfo mediaLoader(MediaLoader loader) {
        return new MediaInfo(loader, null);
    }

    public static MediaInfo mediaLoader(MediaLoader loader, String description) {
        return new MediaInfo(loader, description);
    }
}
