/*
 * Ties the activity_startup login screen views to final fields: the app name, several logo images,
 * two domain buttons and their layout, email and password fields with their TextInputLayouts, the
 * forgot-password and login buttons, and the login screen layout. The one-argument inflate
 * delegates to the three-argument one, which inflates, attaches the root only on request, and
 * calls bind. bind is the only caller of the private constructor, and the loginLayout field is the
 * same object as the root returned by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Typed handles to the views of activity_startup. All fifteen fields are non-null once bind
 * returns.
 */
public final class StartupBinding {
    private final RelativeLayout rootView;

    public final TextView alAppName;

    public final ImageView alArubaLogo;

    public final AppCompatButton alDomainDefault;

    public final AppCompatButton alDomainEu;

    public final RelativeLayout alDomainLayout;

    public final TextInputEditText alEmail;

    public final AppCompatButton alForgotPassword;

    public final TextInputLayout alInputlayoutEmail;

    public final TextInputLayout alInputlayoutPassword;

    /**
     * The root view itself, not a child found by ID; see the cast in bind.
     */
    public final RelativeLayout loginLayout;

    public final AppCompatButton alLoginButton;

    /**
     * Found by al_login_screen beneath the root, so it is a different view from loginLayout.
     */
    public final RelativeLayout loginScreen;

    public final ImageView alLogo;

    public final ImageView alMeridianLogo;

    public final TextInputEditText alPassword;

    /**
     * Only bind calls this, after every lookup succeeded, so each argument is non-null; rootView
     * and loginLayout receive the same object.
     */
    private StartupBinding(RelativeLayout rootView, TextView alAppName,
            ImageView alArubaLogo, AppCompatButton alDomainDefault,
            AppCompatButton alDomainEu, RelativeLayout alDomainLayout,
            TextInputEditText alEmail, AppCompatButton alForgotPassword,
            TextInputLayout alInputlayoutEmail,
            TextInputLayout alInputlayoutPassword, RelativeLayout loginLayout,
            AppCompatButton alLoginButton, RelativeLayout loginScreen, ImageView alLogo,
            ImageView alMeridianLogo, TextInputEditText alPassword) {
        this.rootView = rootView;
        this.alAppName = alAppName;
        this.alArubaLogo = alArubaLogo;
        this.alDomainDefault = alDomainDefault;
        this.alDomainEu = alDomainEu;
        this.alDomainLayout = alDomainLayout;
        this.alEmail = alEmail;
        this.alForgotPassword = alForgotPassword;
        this.alInputlayoutEmail = alInputlayoutEmail;
        this.alInputlayoutPassword = alInputlayoutPassword;
        this.loginLayout = loginLayout;
        this.alLoginButton = alLoginButton;
        this.loginScreen = loginScreen;
        this.alLogo = alLogo;
        this.alMeridianLogo = alMeridianLogo;
        this.alPassword = alPassword;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means the root gets no parent-derived layout parameters and is not attached.
     */
    public static StartupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StartupBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root for bind; attaching is left to addView below,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_startup, parent, false);
        // The root is added before bind runs, so if bind then throws, the view stays in parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks fourteen child IDs in order and casts the root once, between the
     * al_inputlayout_password and al_login_button lookups. The first missing ID ends the block.
     */
    public static StartupBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.al_app_name;
            TextView alAppName = ViewBindings.findChildViewById(rootView, id);
            if (alAppName == null) {
                break missingId;
            }

            id = R.id.al_aruba_logo;
            ImageView alArubaLogo = ViewBindings.findChildViewById(rootView, id);
            if (alArubaLogo == null) {
                break missingId;
            }

            id = R.id.al_domain_default;
            AppCompatButton alDomainDefault = ViewBindings.findChildViewById(rootView, id);
            if (alDomainDefault == null) {
                break missingId;
            }

            id = R.id.al_domain_EU;
            AppCompatButton alDomainEu = ViewBindings.findChildViewById(rootView, id);
            if (alDomainEu == null) {
                break missingId;
            }

            id = R.id.al_domain_layout;
            RelativeLayout alDomainLayout = ViewBindings.findChildViewById(rootView, id);
            if (alDomainLayout == null) {
                break missingId;
            }

            id = R.id.al_email;
            TextInputEditText alEmail = ViewBindings.findChildViewById(rootView, id);
            if (alEmail == null) {
                break missingId;
            }

            id = R.id.al_forgot_password;
            AppCompatButton alForgotPassword = ViewBindings.findChildViewById(rootView, id);
            if (alForgotPassword == null) {
                break missingId;
            }

            id = R.id.al_inputlayout_email;
            TextInputLayout alInputlayoutEmail = ViewBindings.findChildViewById(rootView, id);
            if (alInputlayoutEmail == null) {
                break missingId;
            }

            id = R.id.al_inputlayout_password;
            TextInputLayout alInputlayoutPassword = ViewBindings.findChildViewById(rootView, id);
            if (alInputlayoutPassword == null) {
                break missingId;
            }

            // loginLayout is the root itself, not a child. A root that is not a RelativeLayout
            // throws ClassCastException here, after nine successful lookups and before the last
            // five.
            RelativeLayout loginLayout = (RelativeLayout) rootView;

            id = R.id.al_login_button;
            AppCompatButton alLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (alLoginButton == null) {
                break missingId;
            }

            id = R.id.al_login_screen;
            RelativeLayout loginScreen = ViewBindings.findChildViewById(rootView, id);
            if (loginScreen == null) {
                break missingId;
            }

            id = R.id.al_logo;
            ImageView alLogo = ViewBindings.findChildViewById(rootView, id);
            if (alLogo == null) {
                break missingId;
            }

            id = R.id.al_meridian_logo;
            ImageView alMeridianLogo = ViewBindings.findChildViewById(rootView, id);
            if (alMeridianLogo == null) {
                break missingId;
            }

            id = R.id.al_password;
            TextInputEditText alPassword = ViewBindings.findChildViewById(rootView, id);
            if (alPassword == null) {
                break missingId;
            }

            // The root is cast again here; the earlier loginLayout cast already succeeded, so this
            // one cannot fail.
            return new StartupBinding((RelativeLayout) rootView, alAppName, alArubaLogo,
                    alDomainDefault, alDomainEu, alDomainLayout, alEmail, alForgotPassword,
                    alInputlayoutEmail, alInputlayoutPassword, loginLayout, alLoginButton,
                    loginScreen, alLogo, alMeridianLogo, alPassword);
        }
        // Example: if al_email, the sixth lookup, is missing, the five views before it were found
        // and the message names al_email. The eight later IDs are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so neither bind nor the inflate overloads declare it, and
        // callers must catch it explicitly if a layout may lack a view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
