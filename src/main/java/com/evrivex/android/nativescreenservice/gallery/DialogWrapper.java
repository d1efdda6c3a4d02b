package com.evrivex.android.nativescreenservice.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.Promise;

import java.util.List;

/**
 * Shows a dialog of options and settles the promise with the chosen option's index, or with null
 * when the dialog is cancelled.
 */
public class DialogWrapper {

    public void openDialog(Activity activity, String title, List<String> options, Promise promise) {
        openDialogWithDescription(activity, title, null, options, promise);
    }

    /**
     * React Native calls module methods off the UI thread, so the dialog is built on it. The
     * description, when given, stands above the options.
     */
    public void openDialogWithDescription(final Activity activity, final String title, final String description,
                                          final List<String> options, final Promise promise) {
        activity.runOnUiThread(() -> {
            final ListView list = new ListView(activity);
            if (description != null) {
                TextView descriptionView = new TextView(activity);
                descriptionView.setText(description);
                descriptionView.setPadding(48, 16, 48, 16);
                list.addHeaderView(descriptionView, null, false);
            }
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, options));

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(list)
                    .setOnCancelListener(d -> promise.resolve(null))
                    .create();
            list.setOnItemClickListener((parent, view, position, id) -> {
                promise.resolve(position - list.getHeaderViewsCount());
                dialog.dismiss();
            });
            dialog.show();
        });
    }
}
