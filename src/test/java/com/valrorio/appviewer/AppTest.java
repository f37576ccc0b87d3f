package com.valrorio.appviewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Bus;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: the stub server runs (its URL set before the application
 * starts, as the README's setting), and the singletons a device's process would start afresh are
 * reset after each test.
 */
public abstract class AppTest {

    /** Singletons of the app whose static state lives as long as the process. */
    private static final String[] SINGLETONS = {
            "com.valrorio.appviewer.MeridianApplication",
            "com.valrorio.appviewer.utils.WhitelabelPrefsManager",
            "com.valrorio.meridian.Meridian",
            "com.valrorio.meridian.locationsharing.LocationSharing",
    };

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        System.setProperty("appviewer.server.url", server.getBaseUrl());
    }

    @After
    public void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == int.class) {
                    field.setAccessible(true);
                    field.setInt(null, 0);
                }
            }
        }
        MeridianApplication.getAppState().clear();
        // The analytics bus lives as long as the process, and the next application registers again.
        Field analytics = MeridianAnalytics.class.getDeclaredField("instance");
        Field analyticsBus = Class.forName(MeridianAnalytics.class.getName() + "$AnalyticsBus").getDeclaredField("instance");
        analytics.setAccessible(true);
        analyticsBus.setAccessible(true);
        try {
            ((Bus) analyticsBus.get(null)).unregister(analytics.get(null));
        } catch (IllegalArgumentException notRegistered) {
            // this test's application did not get as far as registering
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out waiting");
    }
}
