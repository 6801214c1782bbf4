/*
 * STAND-IN part of com.github.drjacky.imagepicker (Drjacky's ImagePicker library, not served here).
 * The screen ImagePicker.Builder.start() opens; it has no view of its own. It opens the system
 * picker (ACTION_GET_CONTENT, image/*), has ImagePicker.process(..) make the cropped, scaled and
 * compressed JPEG, and finishes with RESULT_OK and that file's file:// Uri as the result's data,
 * or RESULT_CANCELED when nothing usable was picked. The app's manifest must declare it.
 */
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ImagePickerActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && picked != null) {
            Intent options = getIntent();
            try {
                File file = ImagePicker.process(this, picked,
                        options.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0f),
                        options.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0f),
                        options.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0));
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException | RuntimeException e) {
                Log.e("ImagePicker", "Cannot use the picked image", e);
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
