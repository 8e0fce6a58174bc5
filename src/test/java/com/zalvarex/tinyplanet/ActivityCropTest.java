/*
 * Robolectric tests of the crop screen. Before each test a 300x200 picture is stored in
 * MyApplication and the crop activity is opened. Each test checks what the done or back button
 * leaves behind through the activity's result code and the shared bitmap.
 */
package com.zalvarex.tinyplanet;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityCropTest {
    private Bitmap photo;
    private ActivityCrop crop;

    @Before
    public void openCrop() {
        // The picture is not square, so a square output proves the crop actually changed it.
        photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        MyApplication.setBitmap(photo);
        crop = Robolectric.buildActivity(ActivityCrop.class).setup().visible().get();
        // Runs tasks posted to the main looper so the screen has finished its layout before any
        // button is clicked.
        shadowOf(crop.getMainLooper()).idle();
    }

    @Test
    public void rotateThenDoneStoresSquareCrop() {
        crop.findViewById(R.id.crop_rotate_button).performClick();
        // Lets the work posted by rotate finish before done reads the crop.
        shadowOf(crop.getMainLooper()).idle();
        crop.findViewById(R.id.crop_done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        Bitmap cropped = MyApplication.getBitmap();
        // Done must replace the shared picture with a new square bitmap wider than 100 px.
        assertNotSame(photo, cropped);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getWidth() > 100);
    }

    @Test
    public void backCancelsAndKeepsBitmap() {
        crop.findViewById(R.id.crop_back_button).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        // Back keeps the very same bitmap object, so the start screen still has the uncropped
        // picture.
        assertSame(photo, MyApplication.getBitmap());
    }
}
