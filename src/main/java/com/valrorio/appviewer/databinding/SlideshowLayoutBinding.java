/*
 * Binds the slideshow layout's toolbar and pager to typed fields. inflate builds the tree and
 * calls bind. bind looks up the toolbar and then the pager, breaking out of the labelled block
 * with the ID of the first one missing and throwing with its resource name. If both are found, it
 * wraps them in a new binding.
 */
package com.valrorio.appviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.utils.views.CustomViewPager;

/**
 * Typed handles to the views of slideshow_layout. All fields are non-null once bind returns.
 */
public final class SlideshowLayoutBinding {
    private final LinearLayout rootView;

    public final Toolbar toolbar;

    public final CustomViewPager viewPager;

    private SlideshowLayoutBinding(LinearLayout rootView, Toolbar toolbar,
            CustomViewPager viewPager) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root is neither attached nor given parent layout params.
     */
    public static SlideshowLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Adds the root to parent only when attachToParent is true, and parent must then be non-null.
     */
    public static SlideshowLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout params; the root is added to it only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.slideshow_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks two child IDs in order and stops at the first one not found.
     */
    public static SlideshowLayoutBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when the toolbar was found; a missing pager leaves id at
            // R.id.view_pager for the error.
            id = R.id.view_pager;
            CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other type throws ClassCastException here.
            return new SlideshowLayoutBinding((LinearLayout) rootView, toolbar, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
