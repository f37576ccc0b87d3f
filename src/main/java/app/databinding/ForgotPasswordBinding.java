/*
 * Wraps the root of the activity_forgot_password layout and its email field, email input layout,
 * send button, text container and toolbar in final fields, so callers reach them without repeated
 * lookups. Callers get an instance from inflate, which builds the layout and passes it to bind, or
 * they call bind on a root they already hold. bind resolves each child by ID in a fixed order and
 * either returns a binding with every field set or throws, so no instance exists with a null
 * field. The container field and getRoot hold the same root RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ForgotPasswordBinding {
    private final RelativeLayout rootView;

    public final TextInputEditText fpEmail;

    public final TextInputLayout fpInputLayoutEmail;

    public final RelativeLayout container;

    public final AppCompatButton fpSendButton;

    public final RelativeLayout fpText;

    public final Toolbar fpToolbar;

    private ForgotPasswordBinding(RelativeLayout rootView, TextInputEditText fpEmail,
            TextInputLayout fpInputLayoutEmail, RelativeLayout container,
            AppCompatButton fpSendButton, RelativeLayout fpText,
            Toolbar fpToolbar) {
        this.rootView = rootView;
        this.fpEmail = fpEmail;
        this.fpInputLayoutEmail = fpInputLayoutEmail;
        this.container = container;
        this.fpSendButton = fpSendButton;
        this.fpText = fpText;
        this.fpToolbar = fpToolbar;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflated root gets no layout parameters from a parent and is
     * never attached.
     */
    public static ForgotPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ForgotPasswordBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the call returns the layout's own root, not parent;
        // a non-null parent only supplies layout parameters. A true attachToParent with a null
        // parent fails at addView.
        View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ForgotPasswordBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.fp_email;
            TextInputEditText fpEmail = ViewBindings.findChildViewById(rootView, id);
            if (fpEmail == null) {
                break missingId;
            }

            id = R.id.fp_input_layout_email;
            TextInputLayout fpInputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
            if (fpInputLayoutEmail == null) {
                break missingId;
            }

            // container is the root itself and is cast after the first two lookups, so a root of
            // another type throws ClassCastException here instead of the missing-view exception.
            RelativeLayout container = (RelativeLayout) rootView;

            id = R.id.fp_send_button;
            AppCompatButton fpSendButton = ViewBindings.findChildViewById(rootView, id);
            if (fpSendButton == null) {
                break missingId;
            }

            id = R.id.fp_text;
            RelativeLayout fpText = ViewBindings.findChildViewById(rootView, id);
            if (fpText == null) {
                break missingId;
            }

            id = R.id.fp_toolbar;
            Toolbar fpToolbar = ViewBindings.findChildViewById(rootView, id);
            if (fpToolbar == null) {
                break missingId;
            }

            // This cast repeats the container cast above, which already succeeded, so it cannot
            // fail.
            return new ForgotPasswordBinding((RelativeLayout) rootView, fpEmail, fpInputLayoutEmail,
                    container, fpSendButton, fpText, fpToolbar);
        }
        // getResourceName gives the full package:type/entry name, so a missing toolbar yields a
        // message ending in id/fp_toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
