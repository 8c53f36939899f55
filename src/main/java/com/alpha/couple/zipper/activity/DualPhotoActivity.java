/*
 * Lets the user pick a gallery image for each half of a two-photo lock screen. A tap on either
 * ImageView starts the system picker with a request code that names that side. onActivityResult
 * then decodes the result through decodeScaled, shows it on the tapped side and saves it to the
 * preferences, so the choice outlives the activity.
 */
package com.alpha.couple.zipper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.utils.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picks the two photos that the lock screen shows side by side. Each side opens the gallery; the
 * picked image, scaled down to the screen, is stored as Base64 of its JPEG bytes under
 * "BIT_FOR_VIEW" (left) and "BIT_FOR_VIEW2" (right), as ZipLockActivity.decodeBase64 reads them.
 * Once both are stored, "is_photo_dual" is set.
 */
public class DualPhotoActivity extends AppCompatActivity {
    private static final String TAG = "DualPhotoActivity_";
    /**
     * Request codes that tell onActivityResult which side a result belongs to; any code other than
     * PICK_ONE is treated as the right side.
     */
    private static final int PICK_ONE = 1, PICK_TWO = 2;
    private ImageView imgPhotoOne, imgPhotoTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_photo);
        imgPhotoOne = findViewById(R.id.imgPhotoOne);
        imgPhotoTwo = findViewById(R.id.imgPhotoTwo);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
                // The identity of the tapped view picks the side, which lets one listener serve
                // both images.
                startActivityForResult(pick, view == imgPhotoOne ? PICK_ONE : PICK_TWO);
            }
        };
        imgPhotoOne.setOnClickListener(onClickListener);
        imgPhotoTwo.setOnClickListener(onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content URI, leaves the stored photos and both
        // views untouched.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Bitmap photo = decodeScaled(data);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Quality is 90 on a 0 to 100 scale. The JPEG bytes, not the bitmap, are what gets
            // stored, so the saved copy is compressed and lossy.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String encoded = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
            if (requestCode == PICK_ONE) {
                PrefUtils.setPref(this, "BIT_FOR_VIEW", encoded);
                imgPhotoOne.setImageBitmap(photo);
            } else {
                PrefUtils.setPref(this, "BIT_FOR_VIEW2", encoded);
                imgPhotoTwo.setImageBitmap(photo);
            }
            // Both keys are read back right after the write, which works because apply() updates
            // the in-memory preferences at once. The flag is raised only when each side has a
            // photo, in whichever order they were picked, and nothing here ever clears it.
            if (PrefUtils.getPref(this, "BIT_FOR_VIEW", null) != null && PrefUtils.getPref(this, "BIT_FOR_VIEW2", null) != null) {
                PrefUtils.setPref(this, "is_photo_dual", true);
            }
        } catch (Exception e) {
            // Any failure while opening, decoding or encoding the image is only logged. When it
            // happens before the setPref calls, nothing is stored for that side.
            Log.e(TAG, "" + e);
        }
    }

    /** Decodes the picked image, halving it until it fits the screen. */
    private Bitmap decodeScaled(Intent data) throws Exception {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until both scaled dimensions fit the screen, using integer
        // division. For a 4000×3000 photo on a 1080×1920 screen, 4000/1 and 4000/2 exceed 1080,
        // while 4000/4 = 1000 and 3000/4 = 750 both fit, so the image is decoded at 1000×750.
        while (options.outWidth / options.inSampleSize > metrics.widthPixels
                || options.outHeight / options.inSampleSize > metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass consumed the previous one.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
