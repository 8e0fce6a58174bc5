/*
 * Robolectric tests of the start screen. One test drives the whole flow of pick, crop and editing
 * by starting each screen and handing back its result by hand. It checks at each step which
 * activity is started next and what bitmap is shared. The others check that the info button opens
 * the info screen, and that the info and save screens show their text.
 */
package com.zalvarex.tinyplanet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoGoesThroughCropToGallery() throws Exception {
        // A real 30x20 PNG on disk, so decoding through the content resolver yields a picture of
        // known size.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears any bitmap left over from other tests, so the size checks below see only this
        // pick.
        MyApplication.clearBitmap();
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.buttonPick).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled pick must start nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A file Uri works because the content resolver opens file-scheme Uris as well as content
        // ones.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(ActivityCrop.class.getName(), crop.getComponent().getClassName());
        // The decoded size matches the file, which shows the picture is stored in MyApplication
        // before the crop screen starts.
        assertEquals(30, MyApplication.getBitmap().getWidth());
        assertEquals(20, MyApplication.getBitmap().getHeight());

        // A cancelled crop opens nothing, while an OK result with an empty intent opens the
        // editing screen.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(ActivityGallery.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoButtonOpensInfoScreen() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        main.findViewById(R.id.buttonInfo).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoAndSaveScreensShowTheirLayouts() {
        // The first child of the content frame is the root of the layout, here a text view.
        TextView info = (TextView) ((ViewGroup) Robolectric.setupActivity(InfoActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(info.getContext().getString(R.string.info_text), info.getText().toString());
        TextView save = (TextView) ((ViewGroup) Robolectric.setupActivity(ActivitySave.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        // The save screen's text must be "Saved to Gallery".
        assertEquals("Saved to Gallery", save.getText().toString());
    }
}
