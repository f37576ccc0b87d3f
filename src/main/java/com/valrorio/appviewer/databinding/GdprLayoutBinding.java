/*
 * Binds the five views of the data-protection consent layout to typed fields. inflate builds the
 * tree and calls bind, which looks up each child in a fixed order inside a labelled block. If all
 * five are found, control reaches the constructor. The first miss breaks out with that child's ID
 * still in id and throws with its resource name. The constructor only stores what bind found.
 */
package com.valrorio.appviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

/**
 * Typed handles to the views of gdpr_layout. All fields are non-null once bind returns.
 */
public final class GdprLayoutBinding {
    private final RelativeLayout rootView;

    public final Button acceptButton;

    public final TextView dataProtectionText;

    public final ImageView image;

    public final TextView termsLink;

    public final TextView termsText;

    private GdprLayoutBinding(RelativeLayout rootView, Button acceptButton,
            TextView dataProtectionText, ImageView image, TextView termsLink,
            TextView termsText) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.dataProtectionText = dataProtectionText;
        this.image = image;
        this.termsLink = termsLink;
        this.termsText = termsText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no parent-derived layout params and is not attached, so the
     * caller must add it.
     */
    public static GdprLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Adds the root to parent only when attachToParent is true, and parent must then be non-null.
     */
    public static GdprLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent's layout params apply to the
        // root; attaching is done separately below.
        View root = inflater.inflate(R.layout.gdpr_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks five child IDs in order and stops at the first one not found.
     */
    public static GdprLayoutBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            // id is set before each lookup so that after a break it names exactly the missing
            // child. For example, a missing image leaves id at R.id.image, and the first two
            // lookups' results are discarded.
            id = R.id.accept_button;
            Button acceptButton = ViewBindings.findChildViewById(rootView, id);
            if (acceptButton == null) {
                break missingId;
            }

            id = R.id.data_protection_text;
            TextView dataProtectionText = ViewBindings.findChildViewById(rootView, id);
            if (dataProtectionText == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.terms_link;
            TextView termsLink = ViewBindings.findChildViewById(rootView, id);
            if (termsLink == null) {
                break missingId;
            }

            id = R.id.terms_text;
            TextView termsText = ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed. The root is cast to RelativeLayout last,
            // so a wrong root type throws ClassCastException only after the children are found.
            return new GdprLayoutBinding((RelativeLayout) rootView, acceptButton,
                    dataProtectionText, image, termsLink, termsText);
        }
        // The NullPointerException carries the resource name of the child absent from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
