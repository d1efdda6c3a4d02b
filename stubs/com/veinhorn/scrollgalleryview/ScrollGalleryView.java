/*
 * Stand-in for the ScrollGalleryView library, which no registry here serves: only the members
 * this project calls, written from its callers.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected media large, with its description, above a strip of thumbnails. A thumbnail
 * tap selects its media; a tap on the large image can hide or show the strip, and with zoom on a
 * long press toggles a 2x scale.
 */
public class ScrollGalleryView extends LinearLayout {
    private final List<MediaInfo> mediaList = new ArrayList<>();
    private final ImageView image;
    private final TextView description;
    private final HorizontalScrollView thumbnailStrip;
    private final LinearLayout thumbnails;
    private int thumbnailSize;
    private boolean zoom;
    private boolean hideThumbnailsOnClick;
    private FragmentManager fragmentManager;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        description = new TextView(context);
        description.setTextColor(Color.WHITE);
        addView(description);
        thumbnails = new LinearLayout(context);
        thumbnailStrip = new HorizontalScrollView(context);
        thumbnailStrip.addView(thumbnails);
        addView(thumbnailStrip);

        image.setOnClickListener(v -> {
            if (hideThumbnailsOnClick) {
                withHiddenThumbnails(thumbnailStrip.getVisibility() == VISIBLE);
            }
        });
        image.setOnLongClickListener(v -> {
            if (!zoom) {
                return false;
            }
            float scale = image.getScaleX() == 1f ? 2f : 1f;
            image.setScaleX(scale);
            image.setScaleY(scale);
            return true;
        });
    }

    public ScrollGalleryView setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView withHiddenThumbnails(boolean hidden) {
        thumbnailStrip.setVisibility(hidden ? GONE : VISIBLE);
        return this;
    }

    public ScrollGalleryView hideThumbnailsOnClick(boolean hideThumbnailsOnClick) {
        this.hideThumbnailsOnClick = hideThumbnailsOnClick;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Adds one item with its thumbnail; the first item added is selected.
     */
    public ScrollGalleryView addMedia(MediaInfo media) {
        final int index = mediaList.size();
        mediaList.add(media);
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setOnClickListener(v -> select(index));
        thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
        media.loader.loadMedia(thumbnail);
        if (index == 0) {
            select(0);
        }
        return this;
    }

    private void select(int index) {
        MediaInfo media = mediaList.get(index);
        image.setScaleX(1f);
        image.setScaleY(1f);
        media.loader.loadMedia(image);
        description.setText(media.description);
    }
}
