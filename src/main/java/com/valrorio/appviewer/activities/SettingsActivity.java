/*
 * Shows SettingsFragment as the whole content of the screen, after tinting the status bar with the
 * app's configured colour.
 */
package com.valrorio.appviewer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.friends.SettingsFragment;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.utils.views.ViewUtils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColor()));
        // Replacing android.R.id.content needs no layout file, and each onCreate commits a new
        // fragment in place of any existing one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
