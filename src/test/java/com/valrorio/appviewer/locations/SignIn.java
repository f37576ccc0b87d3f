package com.valrorio.appviewer.locations;

import static org.junit.Assert.assertNotNull;

import com.valrorio.appviewer.AppTest;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.requests.LoginRequest;
import com.valrorio.appviewer.user.MeridianUserSession;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs the tests' user in through the stub server's POST /api/login, as the password step does,
 * and opens a location as the list does.
 */
public final class SignIn extends AppTest {

    private SignIn() {
    }

    public static MeridianUserSession asAda() {
        AtomicReference<MeridianUserSession> session = new AtomicReference<>();
        new LoginRequest.LoginRequestBuilder()
                .setUsername("ada@example.com")
                .setPassword("harbour-lights-42")
                .setResponseListener(session::set)
                .build()
                .sendRequest();
        await(() -> session.get() != null);
        assertNotNull(session.get().getSessionToken());
        MeridianApplication.setUserSession(session.get());
        Meridian.getShared().setEditorToken(session.get().getSessionToken());
        return session.get();
    }

    /** Opens a location through the app: it becomes the current and last location. */
    public static void openLocation(String id) {
        AtomicBoolean loaded = new AtomicBoolean();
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
}
