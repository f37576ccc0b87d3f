/*
 * Shared base for Robolectric tests. A static stub server starts once per JVM, and its base URL
 * goes into a system property before each test class. After every test, the main screen is torn
 * down, pending requests are cancelled, and static state in the listed singletons, the analytics
 * bus and EventBus is cleared. Helpers sign in, open a location, start MainActivity and find list
 * rows, with await driving the main looper until a condition holds or 15 s pass.
 */
package com.valrorio.appviewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Bus;
import com.valrorio.appviewer.activities.MainActivity;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.requests.LoginRequest;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.stub.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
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

    /**
     * Static, so it is kept across test classes in one JVM; startServer creates it only while it
     * is still null.
     */
    protected static StubServer server;

    /** The main screen openMain started, or null. */
    protected ActivityController<MainActivity> mainScreen;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        // Set for every class, so the app reads the stub's URL even when an earlier class already
        // started the server.
        System.setProperty("appviewer.server.url", server.getBaseUrl());
    }

    @After
    public void resetSingletons() throws Exception {
        // The main screen closes as on leaving the app, which ends its map's tag stream and positions.
        if (mainScreen != null) {
            // Runs before the statics are cleared, so the screen's teardown still finds the
            // singletons it used.
            mainScreen.pause().stop().destroy();
        }
        // Answers still on their way belong to this test's screens: they are not delivered later.
        Meridian.getShared().getRequestQueue().cancelAll(request -> true);
        // Every non-final static reference becomes null and every non-final static int becomes 0.
        // Final fields and other primitives, such as long or boolean, keep their values.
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
        // The nested AnalyticsBus class is reached by its binary name, the outer class name plus
        // $AnalyticsBus.
        Field analyticsBus = Class.forName(MeridianAnalytics.class.getName() + "$AnalyticsBus").getDeclaredField("instance");
        analytics.setAccessible(true);
        analyticsBus.setAccessible(true);
        // Otto's unregister throws IllegalArgumentException for an object that was never
        // registered, and that case is ignored here.
        try {
            ((Bus) analyticsBus.get(null)).unregister(analytics.get(null));
        } catch (IllegalArgumentException notRegistered) {
            // this test's application did not get as far as registering
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, the next EventBus.getDefault() builds a new bus, so no
        // subscriber from this test remains.
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        // Polls on wall-clock time. Each round drains the main looper, checks the condition, then
        // sleeps 20 ms so background threads can post their results.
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

    /** Signs ada in through the stub server's POST /api/login, as the password step does. */
    protected static MeridianUserSession signInAsAda() {
        AtomicReference<MeridianUserSession> session = new AtomicReference<>();
        // await spins the main looper until the response listener has stored the session. The
        // session then goes into the application and into Meridian as the editor token.
        new LoginRequest.LoginRequestBuilder().setUsername("ada@example.com").setPassword("harbour-lights-42")
                .setResponseListener(session::set).build().sendRequest();
        await(() -> session.get() != null);
        MeridianApplication.setUserSession(session.get());
        Meridian.getShared().setEditorToken(session.get().getSessionToken());
        return session.get();
    }

    /** Opens a location through the app, as the list does: it becomes the current and last location. */
    protected static void openApp(String id) {
        AtomicBoolean loaded = new AtomicBoolean();
        // onLoadError does nothing, so a failed load shows up only as await's timeout.
        LocationChangeRequest.create(EditorKey.forApp(id), new LocationChangeRequest.LocationLoadCallback() {
            @Override
            public void onLoadError() {
            }

            @Override
            public void onLoadComplete() {
                loaded.set(true);
            }
        }).execute();
        await(loaded::get);
    }

    /**
     * Opens the location as the list does and starts the main screen it asks for, with the SKUs
     * its tabs need granted (the configuration buys none). MainActivity's resume sets the stored
     * configuration's SKUs again: a test grants what its job needs after this.
     */
    protected MainActivity openMain(String id, String... grantedSkus) {
        openApp(id);
        // Set after openApp, so the load cannot overwrite the grant; no arguments grants nothing.
        Meridian.getShared().setSkus(Arrays.asList(grantedSkus));
        // Takes the intent the load itself started, with whatever extras the app put in it. This
        // is null when no activity was started.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Lets work posted during create and resume run before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen.get();
    }

    /** The rows of the location list (as the list screen and the main screen's drawer show it), laid out. */
    protected static List<View> locationRows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.asl_list);
        // Measuring and laying out at a fixed 1080 by 5000 px makes the RecyclerView bind rows
        // now. Only rows attached within that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The location list's row of the location named so, once it shows. */
    protected static View locationRow(Activity activity, String name) {
        View[] found = new View[1];
        // Each poll lays the list out again, so rows bound after the data arrives are seen. If
        // several rows match, the last one wins.
        await(() -> {
            for (View row : locationRows(activity)) {
                TextView text = row.findViewById(R.id.asli_name);
                if (text != null && name.equals(text.getText().toString())) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
