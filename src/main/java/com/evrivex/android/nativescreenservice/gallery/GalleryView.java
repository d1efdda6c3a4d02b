/*
 * Activity that reads parallel "urls" and "descriptions" arrays from its launch Intent and adds
 * one image item per URL to a zoomable ScrollGalleryView.
 */
package com.evrivex.android.nativescreenservice.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrivex.android.R;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

public class GalleryView extends AppCompatActivity {

  private ScrollGalleryView galleryView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null drops saved state, so the gallery is rebuilt from the Intent on recreation.
    super.onCreate(null);
    setContentView(R.layout.image_gallery);

    galleryView = findViewById(R.id.scroll_gallery_view);
    galleryView
    .setThumbnailSize(200)
    .setZoom(true)
    .withHiddenThumbnails(false)
    .hideThumbnailsOnClick(true)
    .setFragmentManager(getSupportFragmentManager());

    Bundle bundle = getIntent().getExtras();
    try {
      String[] urls = bundle.getStringArray("urls");
      String[] descriptions = bundle.getStringArray("descriptions");
      for (int i = 0; i < urls.length; i++) {
        galleryView.addMedia(
        DSL.image(
        urls[i],
        descriptions[i]
        )
        );
      }
    } catch (NullPointerException e) {
    }
  }
}
