/*
 * Sends one analytics lifecycle event per transition of the observed lifecycle: "app_opened" on
 * ON_START and "app_backgrounded" on ON_STOP, with the other three arguments always null.
 */
package com.valrorio.meridian.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;

/** Logs the app coming to the foreground and going to the background, as the process does. */
public class AppLifecycleListener implements LifecycleObserver {

    /**
     * Runs on every start, so each return to the foreground logs another open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        AnalyticsEventUtils.logLifeCycleEvent("app_opened", null, null, null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AnalyticsEventUtils.logLifeCycleEvent("app_backgrounded", null, null, null);
    }
}
