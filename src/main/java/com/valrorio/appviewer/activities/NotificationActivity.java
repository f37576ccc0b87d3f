package com.valrorio.appviewer.activities;

import android.net.Uri;
import android.os.Bundle;

import com.valrorio.appviewer.events.NotificationEvent;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.util.Strings;

/*
 * This activity handles taps on notifications: it logs the tap and posts an event for the target app
 */
public class NotificationActivity extends BaseActivity {

    /**
     * There is no UI. The activity always finishes in onCreate, whether or not the intent came
     * from a notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNotificationIntent = getIntent().getBooleanExtra("notification", false);
        if (isNotificationIntent) {
            handleNotificationIntent();
            finish();
        } else {
            finish();
        }
    }

    private void handleNotificationIntent() {
        String appId = getIntent().getStringExtra("appid");
        String appDomain = getIntent().getStringExtra("appdomain");
        String appPath = getIntent().getStringExtra("apppath");
        String appUrl = getIntent().getStringExtra("appurl");
        // URL precedence, lowest to highest: "apppath", then "appurl", then the intent's data
        // string.
        String url = appUrl;
        if(Strings.isNullOrEmpty(url)) {
            url = appPath;
        }

        if(!Strings.isNullOrEmpty(getIntent().getDataString())){
            url = getIntent().getDataString();
        }

        // The tap is logged before routing, even when neither an app id nor a domain is present.
        MeridianAnalytics.logNotificationTappedEvent(getIntent().getStringExtra("campaignId"),
                getIntent().getStringExtra("triggerType"), getIntent().getStringExtra("campaignType"));
        // An app id wins over a domain; the URL is set only when one was found.
        if (!Strings.isNullOrEmpty(appId)) {
            if (!Strings.isNullOrEmpty(url)) {
                NotificationEvent nEvent = NotificationEvent.forApp(EditorKey.forApp(appId));
                nEvent.setUri(Uri.parse(url));
                nEvent.post();
            } else {
                NotificationEvent.forApp(EditorKey.forApp(appId)).post();
            }
        } else if (!Strings.isNullOrEmpty(appDomain)) {
            if (!Strings.isNullOrEmpty(url)) {
                NotificationEvent nEvent = NotificationEvent.forDomain(appDomain);
                nEvent.setUri(Uri.parse(url));
                nEvent.post();
            } else {
                NotificationEvent.forDomain(appDomain).post();
            }
        }
    }
}
