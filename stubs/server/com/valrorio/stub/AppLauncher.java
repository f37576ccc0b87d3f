package com.valrorio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The start command (see README): starts the stub server (StubServer, unless the system property
 * appviewer.server.url already names a server) and points the app at it with that property, then
 * starts the app in Robolectric as Android does, from the manifest's launcher intent (the
 * Application first, then the launcher activity), prints what the first screen shows and saves a
 * picture of it as target/screen.png. With -Demail=... and -Dpassword=... (a user of
 * stubs/data/users.json) it then signs in on that screen as a user would and shows the screen
 * that opens next (the picture is then of that screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final String SERVER_URL = "appviewer.server.url";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (System.getProperty(SERVER_URL) == null) {
            server = new StubServer();
            server.start();
            System.setProperty(SERVER_URL, server.getBaseUrl());
        }
        System.out.println("== server: " + System.getProperty(SERVER_URL));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty(SERVER_URL);
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity);
        String email = System.getProperty("email");
        if (email != null) {
            Activity next = signIn(activity, email, System.getProperty("password", ""));
            if (next != null) {
                show(next);
            }
        }
    }

    /**
     * Types the email and taps Continue; on the password step types the password and taps Log in.
     * Returns the screen the app opens then, or null when it stays (its dialog is printed).
     */
    private static Activity signIn(Activity start, String email, String password) throws Exception {
        System.out.println("== signing in as " + email);
        View passwordLayout = start.findViewById(R.id.al_inputlayout_password);
        ((EditText) start.findViewById(R.id.al_email)).setText(email);
        start.findViewById(R.id.al_login_button).performClick();
        Intent next = waitForNextScreen(passwordLayout::isShown);
        if (next == null && passwordLayout.isShown()) {
            ((EditText) start.findViewById(R.id.al_password)).setText(password);
            start.findViewById(R.id.al_login_button).performClick();
            next = waitForNextScreen(() -> false);
        }
        if (next == null) {
            return null;
        }
        System.out.println("== signed in: " + MeridianApplication.getUserSession().getUsername());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(nextClass, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the app until it starts another screen (returned), shows a dialog (printed; null) or
     * the condition holds (null), for at most 15 seconds: the server answers on other threads.
     */
    private static Intent waitForNextScreen(BooleanSupplier condition) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("== dialog: " + (message != null ? message.getText() : ""));
                return null;
            }
            if (condition.getAsBoolean()) {
                return null;
            }
            Thread.sleep(20);
        }
        System.out.println("== no answer from the server");
        return null;
    }

    static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "field " + id + ": \"" + field.getText() + "\" (hint: " + field.getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println(indent + "button " + id + ": " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
