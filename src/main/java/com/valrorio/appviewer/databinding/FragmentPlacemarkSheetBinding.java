/*
 * Inflates or wraps the placemark sheet layout and looks up its eleven child views once, so
 * callers reach them through typed fields instead of repeated lookups. inflate builds the view
 * tree and passes it to bind. bind casts the root and runs the constructor, which resolves every
 * field through find. find fails fast on the first missing ID.
 */
package com.valrorio.appviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.valrorio.meridian.views.MeridianLoader;

/**
 * Typed handles to the views of fragment_placemark_sheet. All fields are non-null once bind
 * returns.
 */
public final class FragmentPlacemarkSheetBinding {
    private final LinearLayout rootView;

    public final TextView title;

    public final TextView disabledMessage;

    public final AppCompatButton directionsButton;

    public final FrameLayout imageContainer;

    public final FrameLayout thumbnailContainer;

    public final ImageView thumbnailImage;

    public final FrameLayout fullPageContainer;

    public final ImageView fullPageImage;

    public final WebView descriptionView;

    public final MeridianLoader loadingView;

    public final RecyclerView list;

    /**
     * Lookups run in field order, and the first ID not found throws, so later fields are never
     * resolved.
     */
    private FragmentPlacemarkSheetBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.title = find(rootView, R.id.title);
        this.disabledMessage = find(rootView, R.id.disabled_message);
        this.directionsButton = find(rootView, R.id.directions_button);
        this.imageContainer = find(rootView, R.id.image_container);
        this.thumbnailContainer = find(rootView, R.id.thumbnail_container);
        this.thumbnailImage = find(rootView, R.id.thumbnail_image);
        this.fullPageContainer = find(rootView, R.id.full_page_container);
        this.fullPageImage = find(rootView, R.id.full_page_image);
        this.descriptionView = find(rootView, R.id.description_view);
        this.loadingView = find(rootView, R.id.loading_view);
        this.list = find(rootView, R.id.list);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Adds the root to parent only when attachToParent is true, and parent must then be non-null.
     */
    public static FragmentPlacemarkSheetBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater give the root layout params
        // suited to parent without adding it. The add is done by hand just below, only when asked.
        View root = inflater.inflate(R.layout.fragment_placemark_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPlacemarkSheetBinding bind(View rootView) {
        // The root must be a LinearLayout, or this cast throws ClassCastException before any child
        // is looked up.
        return new FragmentPlacemarkSheetBinding((LinearLayout) rootView);
    }

    /** The child view of that ID; a missing one throws with its name. */
    private static <T extends View> T find(View rootView, int id) {
        // T is inferred from the field being assigned, so a view whose class does not match that
        // field throws ClassCastException at the assignment rather than here.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // getResourceName turns the numeric ID into its package:type/entry name for the
            // message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }
}
