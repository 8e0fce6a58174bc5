/*
 * Lets the user crop and rotate the bitmap held by MyApplication. onCreate loads that bitmap into
 * a CropImageView with a fixed square crop window and loads a banner ad. onClick then does one of
 * three things: it rotates the image in place, it cancels, or it replaces the shared bitmap with
 * the cropped result and finishes with RESULT_OK so the caller can read the new image from
 * MyApplication.
 */
package com.zalvarex.tinyplanet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ActivityCrop extends AppCompatActivity implements View.OnClickListener {
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    @SuppressWarnings("WeakerAccess")
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Used for both sides of the aspect ratio, so 10:10 keeps the crop window square.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int ON_TOUCH = 1;
    private static final int ROTATE_NINETY_DEGREES = 90;

    // Instance variables ********************************************************************

    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    // Activity Methods **********************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("a", "start");
        setContentView(R.layout.activity_crop);

        Log.i("a", "9999");
        // Initialize components of the app
        findViewById(R.id.crop_done_button).setOnClickListener(this);
        findViewById(R.id.crop_rotate_button).setOnClickListener(this);
        findViewById(R.id.crop_back_button).setOnClickListener(this);

        // MyApplication must already hold a bitmap when this activity starts, because this line
        // and setImageBitmap below both read it.
        Log.i("Mnill", String.format("%d %d", MyApplication.getBitmap().getWidth(), MyApplication.getBitmap().getHeight()));
        CropImageView cropImageView = findViewById(R.id.CropImageView);

        Log.i("a", cropImageView.toString());
        cropImageView.setImageBitmap(MyApplication.getBitmap());
        cropImageView.setGuidelines(2);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);


        MobileAds.initialize(this, level.appid);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Handles button interactions
     */
    @Override
    public void onClick(View view) {
        // Rotation changes the image held inside this view, so a later Done crops the rotated
        // image.
        CropImageView cropImageView = findViewById(R.id.CropImageView);

        switch (view.getId()) {

            case R.id.crop_back_button:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.crop_done_button:
                // The shared bitmap is overwritten before finishing, so a caller that reads
                // MyApplication after RESULT_OK gets the cropped image and not the original.
                MyApplication.setBitmap(cropImageView.getCroppedImage());
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.crop_rotate_button:
                // Each press turns the image 90 degrees further, and the activity stays open.
                cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                break;
            default:
                break;
        }
    }
}
