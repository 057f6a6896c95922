package com.galtetra.activities;

import android.os.Bundle;

import com.pelvelix.R;

/**
 * A simple tips activity to help the user with the game's objectives.
 *
 */
public class TipsActivity extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        setTitle(R.string.tips_title);
    }
}
