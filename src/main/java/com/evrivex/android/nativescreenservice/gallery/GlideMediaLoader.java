package com.evrivex.android.nativescreenservice.gallery;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Loads one url or file path with Glide into the ImageView it is handed.
 */
public class GlideMediaLoader implements MediaLoader {
    private final String resource;

    public GlideMediaLoader(String resource) {
        this.resource = resource;
    }

    @Override
    public void loadMedia(ImageView imageView) {
        Glide.with(imageView).load(resource).into(imageView);
    }
}
