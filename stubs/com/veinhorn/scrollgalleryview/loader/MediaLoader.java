/*
 * Stand-in for the ScrollGalleryView library, which no registry here serves: only the members
 * this project calls, written from its callers.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.widget.ImageView;

/**
 * Puts one media item into an ImageView, large or as a thumbnail.
 */
public interface MediaLoader {
    void loadMedia(ImageView imageView);
}
