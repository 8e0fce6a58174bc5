/*
 * Runs the start screen's flow of picking a photo, cropping it and then editing it. The pick
 * button opens the system content picker for images. The decoded picture is stored as the shared
 * bitmap in MyApplication, and the crop screen is started for a result. When the crop returns OK,
 * the editing screen opens. Later screens read the picture from MyApplication rather than from
 * intent extras, so each step must store it before starting the next. The two request codes tell
 * the results apart.
 */
package com.zalvarex.tinyplanet;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen. It picks a photo, hands it to the crop screen, and opens the editing screen with
 * the cropped result.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two codes must differ, because onActivityResult uses them to tell a pick result from a
     * crop result.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.buttonPick).setOnClickListener(this);
        findViewById(R.id.buttonInfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPick:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
                break;
            case R.id.buttonInfo:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from either screen stops the flow here, so a cancelled crop never opens the
        // editing screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            // try-with-resources closes the stream even when decoding throws; openInputStream
            // failing with FileNotFoundException is also caught below, as an IOException.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data that isn't an image, and that null replaces
                // any earlier shared bitmap.
                MyApplication.setBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // If the stream can't be opened, the crop screen isn't started and the earlier
                // shared bitmap stays.
                return;
            }
            // A non-image pick leaves the bitmap null, so the crop screen is only started with a
            // picture to work on.
            if (MyApplication.getBitmap() != null) {
                startActivityForResult(new Intent(this, ActivityCrop.class), REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_CROP) {
            // The crop result carries no data, because the editing screen takes the cropped
            // picture from MyApplication.
            startActivity(new Intent(this, ActivityGallery.class));
        }
    }
}
