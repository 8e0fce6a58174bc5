/*
 * Renders the shared bitmap as a tiny-planet image through GPUImagePlanetFilter and saves the
 * result to the gallery. onCreate sizes the GPU view to a square as wide as the screen and gives
 * the filter the bitmap's pixel size. It then sets the controls to their defaults, hands the
 * bitmap to the view and clears it from MyApplication. Each seek bar or check box change maps its
 * value to a filter parameter and asks for a new frame. Done saves only once write-storage
 * permission is granted, either at once or through onRequestPermissionsResult, and then calls
 * showAds.show().
 */
package com.zalvarex.tinyplanet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityGallery extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
                                                                    CompoundButton.OnCheckedChangeListener {
    private final int REQUEST_FILTERS = 1;
    public GPUImageView mGPUImageView;
    private GPUImagePlanetFilter mFilter;

    private SeekBar zoomBar;
    private SeekBar rotateBar;
    private SeekBar blurBar;
    private SeekBar skylineBar;

    private CheckBox fromTopCheckBox;
    private CheckBox linearCheckBox;

    private ShowAds showAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViewById(R.id.buttonDone).setOnClickListener(this);
        findViewById(R.id.buttonBack).setOnClickListener(this);

        mGPUImageView = findViewById(R.id.gpuimage);

        int size = getWidth(getApplicationContext());

        mFilter = new GPUImagePlanetFilter();
        // The shader works in the bitmap's own pixel units, so it needs the real size, and the
        // size has to be read before clearBitmap below drops the bitmap.
        mFilter.setSize(new Point(MyApplication.getBitmap().getWidth(), MyApplication.getBitmap().getHeight()));

        zoomBar = findViewById(R.id.zoomBar);
        zoomBar.setOnSeekBarChangeListener(this);

        rotateBar = findViewById(R.id.rotateBar);
        rotateBar.setOnSeekBarChangeListener(this);

        blurBar = findViewById(R.id.blurBar);
        blurBar.setOnSeekBarChangeListener(this);

        skylineBar = findViewById(R.id.skylineBar);
        skylineBar.setOnSeekBarChangeListener(this);

        fromTopCheckBox = findViewById(R.id.fromTopCheckBox);
        fromTopCheckBox.setOnCheckedChangeListener(this);

        linearCheckBox = findViewById(R.id.linearCheckBox);
        linearCheckBox.setOnCheckedChangeListener(this);

        // The listeners are attached before this call, so any bar or box position it changes is
        // pushed to the filter through onProgressChanged or onCheckedChanged.
        resetSliders();

        View relativeLayout = findViewById(R.id.gpuimageParentView);

        // Makes the preview a square, as wide as the screen, placed below the app bar, which
        // matches the square 2048x2048 output.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.addRule(RelativeLayout.BELOW, R.id.appbar);
        relativeLayout.setLayoutParams(layoutParams);

        findViewById(R.id.savingView).setVisibility(View.GONE);
        mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        mGPUImageView.setFilter(mFilter);
        mGPUImageView.setImage(MyApplication.getBitmap());
        // After this line MyApplication no longer supplies the bitmap, so every read of its size
        // or pixels above must stay before it.
        MyApplication.clearBitmap();

        MobileAds.initialize(this, level.appid);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        showAds = new ShowAds(getApplicationContext(), this);
        showAds.createAds();
    }

    /**
     * Default positions: zoom 50 gives 2.5, rotate 0 gives 0 degrees, blur 15 gives about 0.45 and
     * skyline 50 gives 0, which means no horizon tilt. Both check boxes start off.
     */
    private void resetSliders() {
        zoomBar.setProgress(50);
        rotateBar.setProgress(0);
        blurBar.setProgress(15);
        skylineBar.setProgress(50);

        fromTopCheckBox.setChecked(false);
        linearCheckBox.setChecked(false);
    }

    /**
     * Returns the width in pixels of the default display, which is used for both sides of the
     * square preview.
     */
    public static int getWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                finish();
                break;
            case R.id.buttonDone:
                // The permission is read only once. When it is missing, the request is sent and
                // this click saves nothing; the save is left to onRequestPermissionsResult.
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Saved to Gallery", Toast.LENGTH_LONG).show();
                    // The save and the ad run 50 ms later through this thread's looper instead of
                    // inside the click handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveImage();
                            showAds.show();
                        }
                    }, 50);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK also closes this activity; any other result is ignored.
        if (resultCode == RESULT_OK) {
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // 2 is the request code sent by onClick, so only that request saves. If the request is
            // denied or cancelled, nothing happens.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Saved to Gallery", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveImage();
                            showAds.show();
                        }
                    }, 50);

                }
            }
        }
    }

    /**
     * saveToPictures writes the filtered image as a JPEG. Its listener stores the new Uri in
     * MyApplication, frees the view's drawing cache and hides the saving overlay. An exception
     * thrown while starting the save is shown as a toast.
     */
    public void saveImage() {
        try {
            // Output is 2048x2048 in the "tinyplanet" folder. The name is the current time in
            // milliseconds, so a later save does not replace an earlier picture.
            mGPUImageView.saveToPictures("tinyplanet", Calendar.getInstance().getTimeInMillis() + ".jpg", 2048, 2048,
                                             new GPUImageView.OnPictureSavedListener() {
                @Override
                public void onPictureSaved(Uri uri) {
                    MyApplication.setImageUri(uri);
                    mGPUImageView.destroyDrawingCache();

                    findViewById(R.id.savingView).setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar == zoomBar) {
            // For example, progress 50 gives zoom 2.5, while progress 0 and 1 both end up as 0.1
            // after the lower bound in setZoom.
            mFilter.setZoom(i / 20f);
        } else if (seekBar == rotateBar) {
            // Progress is treated as a percent of a full turn in degrees, so 25 gives 90.
            mFilter.setRotate(i / 100f * 360f);
        } else if (seekBar == blurBar) {
            // Progress 15 gives about 0.45 radians of blend across the seam.
            mFilter.setBlur(i / 33f);
        } else if (seekBar == skylineBar) {
            // Centered on 50: progress 50 gives 0, and 0 gives -0.5. The sign picks which horizon
            // formula the shader uses.
            mFilter.setHorizont((i - 50f) / 100f);
        }
        // A new uniform value only shows on the next frame, so each change requests one.
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The setters send these booleans to the shader as 1.0 or 0.0.
        if (compoundButton == fromTopCheckBox){
            mFilter.setFromTop(b);
        } else if (compoundButton == linearCheckBox) {
            mFilter.setLinear(b);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the whole tree under RootView to detach background callbacks and remove child
        // views, then requests a garbage collection.
        mGPUImageView.destroyDrawingCache();

        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    @SuppressWarnings("ConstantConditions")
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
