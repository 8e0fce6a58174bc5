/*
 * Displays the activity_info layout and nothing else; there are no listeners or state here.
 */
package com.zalvarex.tinyplanet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

    }
}
