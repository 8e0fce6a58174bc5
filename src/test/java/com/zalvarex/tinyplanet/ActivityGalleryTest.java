/*
 * Robolectric tests of the editing screen. The device is made to report GLES 2.0 and a 300x200
 * picture is stored before the activity is built. The tests then move seek bars and tick check
 * boxes, and read the planet filter's private fields by reflection to check the values the
 * controls map to. Saving is checked against a granted and a denied storage permission. The
 * screen's view is swapped for one that records save calls and reports success at once, so nothing
 * has to render.
 */
package com.zalvarex.tinyplanet;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityGallery gallery;
    private GPUImageFilter filter;

    /** The renderer can't draw here (no GPU): this view only records what the screen asks it to save. */
    static class RecordingView extends GPUImageView {
        final List<String> saves = new ArrayList<>();

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public void saveToPictures(String folder, String name, int width, int height, OnPictureSavedListener listener) {
            saves.add(folder + "/" + name + " " + width + "x" + height);
            listener.onPictureSaved(Uri.parse("content://media/" + saves.size()));
        }
    }

    @Before
    public void openGallery() {
        // The device reports GLES 2.0, as a phone does.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        // Set before the activity is built, so the configuration is in place when the screen
        // starts.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        // The size of this picture is read back later as the filter's width and height.
        MyApplication.setBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        gallery = Robolectric.setupActivity(ActivityGallery.class);
        // Later assertions read this same filter object, so they depend on the controls changing
        // fields on it rather than installing a new filter.
        filter = gallery.mGPUImageView.getFilter();
    }

    /**
     * Reads a named private field of the planet filter. A boolean becomes 1 or 0, so one float
     * assertion covers both kinds of field. Any other field type throws ClassCastException.
     */
    private static float value(GPUImageFilter filter, String name) throws Exception {
        Field field = GPUImagePlanetFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        Object v = field.get(filter);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Float) v;
    }

    /**
     * Setting the progress in code fires the bar's change listener just as dragging would.
     */
    private void progress(int bar, int progress) {
        ((SeekBar) gallery.findViewById(bar)).setProgress(progress);
    }

    @Test
    public void barsAndBoxesSetThePlanetFilter() throws Exception {
        assertTrue(filter instanceof GPUImagePlanetFilter);
        assertEquals(300, value(filter, "width"), 0);
        assertEquals(200, value(filter, "height"), 0);
        // Once the screen has taken the picture, the shared reference is cleared.
        assertNull(MyApplication.getBitmap());
        View preview = gallery.findViewById(R.id.gpuimageParentView);
        // The preview is square, with its side equal to the width the screen reports.
        assertEquals(ActivityGallery.getWidth(gallery), preview.getLayoutParams().width);
        assertEquals(preview.getLayoutParams().width, preview.getLayoutParams().height);
        assertEquals(2.5f, value(filter, "zoom"), 1e-6);
        assertEquals(15 / 33f, value(filter, "blur"), 1e-6);

        // After these moves zoom reads 3, rotate 90, blur 1 and horizont -0.5. For example, blur
        // at its top value of 33 gives 1, which fits the starting blur of 15/33.
        progress(R.id.zoomBar, 60);
        progress(R.id.rotateBar, 25);
        progress(R.id.blurBar, 33);
        progress(R.id.skylineBar, 0);
        // Each box starts unchecked, so one click sets its field to 1.
        gallery.findViewById(R.id.fromTopCheckBox).performClick();
        gallery.findViewById(R.id.linearCheckBox).performClick();
        assertEquals(3f, value(filter, "zoom"), 1e-6);
        assertEquals(90f, value(filter, "rotate"), 1e-4);
        assertEquals(1f, value(filter, "blur"), 1e-6);
        assertEquals(-0.5f, value(filter, "horizont"), 1e-6);
        assertEquals(1, value(filter, "fromTop"), 0);
        assertEquals(1, value(filter, "linear"), 0);

        gallery.findViewById(R.id.buttonBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void zoomBelowMinimumIsKeptAtMinimum() throws Exception {
        progress(R.id.zoomBar, 1);
        // A progress of 1 would map below the zoom floor, so zoom is held at 0.1.
        assertEquals(0.1f, value(filter, "zoom"), 1e-6);
    }

    @Test
    public void refusedPermissionSavesNothing() {
        // The recording view replaces the screen's view so saving needs no GPU.
        RecordingView view = new RecordingView(gallery);
        gallery.mGPUImageView = view;
        // The permission is denied first, so pressing done has to request it.
        shadowOf(gallery.getApplication()).denyPermissions(WRITE);

        gallery.findViewById(R.id.buttonDone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The permission result is delivered by calling the callback directly, with a denial.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Advancing the clock a full second gives any delayed save time to run; the test expects
        // no save and no toast.
        shadowOf(gallery.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(ShadowToast.getLatestToast());
        assertTrue(view.saves.isEmpty());
    }

    @Test
    public void grantedPermissionSavesEachPictureUnderItsOwnName() throws Exception {
        RecordingView view = new RecordingView(gallery);
        gallery.mGPUImageView = view;
        shadowOf(gallery.getApplication()).denyPermissions(WRITE);

        gallery.findViewById(R.id.buttonDone).performClick();
        // The grant is delivered with the same code 2, and the toast appears straight away.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Saved to Gallery", ShadowToast.getTextOfLatestToast());
        // The save runs in a posted step, so the clock is advanced before the saves are counted.
        shadowOf(gallery.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, view.saves.size());

        // The short wait gives the second picture a different number in its name.
        Thread.sleep(5);
        // With the permission now granted, done saves without making a new request.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        gallery.findViewById(R.id.buttonDone).performClick();
        shadowOf(gallery.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(2, view.saves.size());
        // Each save goes to the tinyplanet folder under a numeric .jpg name, at 2048x2048.
        assertTrue(view.saves.get(0), view.saves.get(0).matches("tinyplanet/\\d+\\.jpg 2048x2048"));
        assertNotEquals(view.saves.get(0), view.saves.get(1));
    }
}
