/*
 * Base for the app's activities. It tells the application object when the activity goes to the
 * background or the foreground. On each start it asks the application to restart location sharing,
 * and it relaunches the app's launch activity when the application reports that it is not
 * initialized.
 */
package com.valrorio.appviewer.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;

import com.valrorio.appviewer.events.AppRestarter;

public abstract class BaseActivity extends AppCompatActivity {

    protected final WhitelabelLogger logger = WhitelabelLogger
            .getLogger(getClass().getSimpleName())
            .withFeature(WhitelabelLogger.Feature.UI);

    @Override
    protected void onPause() {
        super.onPause();
        MeridianApplication.enterBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeridianApplication.enterForeground();
    }

    @Override
    protected void onStart()
    {
        MeridianApplication.restartLocationSharing();

        super.onStart();

        if (!MeridianApplication.isInitialized())
        {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (intent != null) {
                // CLEAR_TOP removes any activities above the launch activity when that activity is
                // already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                AppRestarter.create().post();
            }
        }
    }
}
