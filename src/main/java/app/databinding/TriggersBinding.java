/*
 * Looks up each view of fragment_triggers by id once and keeps typed references, so screens read
 * fields instead of calling findViewById. inflate builds the layout and hands it to bind. bind
 * checks every child in a fixed order and either returns a complete binding or throws. getRoot
 * gives the LinearLayout to return from a fragment's onCreateView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.valrorio.appviewer.R;

/**
 * Typed handles to the views of fragment_triggers. All fields are non-null once bind returns.
 */
public final class TriggersBinding {
    /**
     * Kept private and reached through getRoot; bind fills it with the view it was given.
     */
    private final LinearLayout rootView;

    public final Button monitorButton;

    public final Button resetButton;

    public final LinearLayout distanceRow;

    public final TextView distanceText;

    public final LinearLayout cooldownRow;

    public final TextView cooldownText;

    public final TextInputLayout messageLayout;

    public final TextInputEditText messageInput;

    private TriggersBinding(LinearLayout rootView, Button monitorButton, Button resetButton,
            LinearLayout distanceRow, TextView distanceText, LinearLayout cooldownRow,
            TextView cooldownText, TextInputLayout messageLayout, TextInputEditText messageInput) {
        this.rootView = rootView;
        this.monitorButton = monitorButton;
        this.resetButton = resetButton;
        this.distanceRow = distanceRow;
        this.distanceText = distanceText;
        this.cooldownRow = cooldownRow;
        this.cooldownText = cooldownText;
        this.messageLayout = messageLayout;
        this.messageInput = messageInput;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, since it is used to add the view.
     */
    public static TriggersBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params without adding
        // the view, and the optional addView below then attaches it exactly once.
        View root = inflater.inflate(R.layout.fragment_triggers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Field names drop the triggers_ prefix of their IDs.
     */
    public static TriggersBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        // Each lookup assigns id before searching, so on a break id still names the view that was
        // not found. For example, a layout lacking triggers_cooldown_row stops here after the
        // first four lookups succeed, with id left at that row's value.
        missingId: {
            id = R.id.triggers_monitor_button;
            Button monitorButton = ViewBindings.findChildViewById(rootView, id);
            if (monitorButton == null) {
                break missingId;
            }

            id = R.id.triggers_reset_button;
            Button resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.triggers_distance_row;
            LinearLayout distanceRow = ViewBindings.findChildViewById(rootView, id);
            if (distanceRow == null) {
                break missingId;
            }

            id = R.id.triggers_distance_text;
            TextView distanceText = ViewBindings.findChildViewById(rootView, id);
            if (distanceText == null) {
                break missingId;
            }

            id = R.id.triggers_cooldown_row;
            LinearLayout cooldownRow = ViewBindings.findChildViewById(rootView, id);
            if (cooldownRow == null) {
                break missingId;
            }

            id = R.id.triggers_cooldown_text;
            TextView cooldownText = ViewBindings.findChildViewById(rootView, id);
            if (cooldownText == null) {
                break missingId;
            }

            id = R.id.triggers_message_layout;
            TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageLayout == null) {
                break missingId;
            }

            id = R.id.triggers_message_input;
            TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
            if (messageInput == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root view throws
            // ClassCastException here even when every child is present.
            return new TriggersBinding((LinearLayout) rootView, monitorButton, resetButton,
                    distanceRow, distanceText, cooldownRow, cooldownText, messageLayout, messageInput);
        }
        // Names the first missing ID in check order.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view fails at bind time rather than surfacing later as a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
