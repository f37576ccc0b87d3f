/*
 * Gives typed access to the activity_main views under a DrawerLayout root: a loading progress bar,
 * the toolbar and its clickable image, a content FrameLayout, a navigation drawer view, a bottom
 * navigation bar and a RevealBackgroundView. Callers get it from either inflate overload, both of
 * which end in bind, or by passing an existing root straight to bind. bind checks seven child IDs
 * in sequence and casts the root once, so a returned binding has no null fields. The drawer field
 * and getRoot return the same DrawerLayout instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.utils.views.RevealBackgroundView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public final class MainActivityBinding {
    private final DrawerLayout rootView;

    public final ProgressBar amLoadingProgressbar;

    public final Toolbar amToolbar;

    public final AppCompatImageView amToolbarClick;

    public final FrameLayout contentContainer;

    public final DrawerLayout drawer;

    public final NavigationView navigationView;

    public final BottomNavigationView bottomNavigation;

    public final RevealBackgroundView revealBackground;

    private MainActivityBinding(DrawerLayout rootView,
            ProgressBar amLoadingProgressbar, Toolbar amToolbar,
            AppCompatImageView amToolbarClick, FrameLayout contentContainer,
            DrawerLayout drawer, NavigationView navigationView,
            BottomNavigationView bottomNavigation,
            RevealBackgroundView revealBackground) {
        this.rootView = rootView;
        this.amLoadingProgressbar = amLoadingProgressbar;
        this.amToolbar = amToolbar;
        this.amToolbarClick = amToolbarClick;
        this.contentContainer = contentContainer;
        this.drawer = drawer;
        this.navigationView = navigationView;
        this.bottomNavigation = bottomNavigation;
        this.revealBackground = revealBackground;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, layout parameters come only from the layout file's root, and nothing is
     * attached.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so bind receives the layout root; when attachToParent is true,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainActivityBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.am_loading_progressbar;
            ProgressBar amLoadingProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (amLoadingProgressbar == null) {
                break missingId;
            }

            id = R.id.am_toolbar;
            Toolbar amToolbar = ViewBindings.findChildViewById(rootView, id);
            if (amToolbar == null) {
                break missingId;
            }

            id = R.id.am_toolbar_click;
            AppCompatImageView amToolbarClick = ViewBindings.findChildViewById(rootView, id);
            if (amToolbarClick == null) {
                break missingId;
            }

            // This ID comes from a different package's R class than the rest, yet it must still
            // resolve to a FrameLayout beneath this root; it is checked before the root cast.
            id = com.valrorio.meridian.R.id.container;
            FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            // drawer is the root itself, cast after four lookups; a root that is not a
            // DrawerLayout throws ClassCastException here, before the last three IDs are checked.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = R.id.nav_drawer_fragment_container;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            id = R.id.navigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.revealBackgroundView;
            RevealBackgroundView revealBackground = ViewBindings.findChildViewById(rootView, id);
            if (revealBackground == null) {
                break missingId;
            }

            return new MainActivityBinding((DrawerLayout) rootView, amLoadingProgressbar, amToolbar,
                    amToolbarClick, contentContainer, drawer, navigationView, bottomNavigation,
                    revealBackground);
        }
        // Example: if navigation is absent, the first five lookups passed, id holds
        // R.id.navigation, and revealBackgroundView is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
