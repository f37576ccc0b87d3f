/*
 * A Robolectric test that starts WebViewActivity with URL and TITLE extras. It checks that the web
 * view was asked to load that URL with JavaScript enabled, and that the toolbar shows the given
 * title. The shadow web view records the last URL requested, so the assertion doesn't depend on
 * the page actually loading.
 */
package com.valrorio.appviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the web page screen shows the page and the title it is given. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTest {

    @Test
    public void showsTheGivenPageAndTitle() {
        // The page address is built on the local test server's base URL.
        String url = server.getBaseUrl() + "/privacy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", url).putExtra("TITLE", "Privacy statement");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.aweb_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Read from the web view's real settings, so this checks what the activity configured.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Privacy statement", ((TextView) activity.findViewById(R.id.aweb_toolbar_title)).getText().toString());
    }
}
