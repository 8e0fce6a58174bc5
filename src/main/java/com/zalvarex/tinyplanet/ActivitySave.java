/*
 * Shows the activity_save layout; it adds no listeners, state or logic of its own.
 */
package com.zalvarex.tinyplanet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivitySave extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
    }
}
