/*
 * Collects the activity_show_locations views under a DrawerLayout root: a toolbar, a left-drawer
 * ScrollView with its items list, the main RecyclerView, and an empty-state LinearLayout with its
 * text. Callers get it from either inflate overload or by passing an existing root to bind. bind
 * looks up six child IDs and casts the root once, returning only when every view exists; otherwise
 * it throws naming the first ID it missed. The drawer field and getRoot share the one root
 * instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

public final class ShowLocationsBinding {
    private final DrawerLayout rootView;

    public final Toolbar appvToolbar;

    public final LinearLayout aslDrawerItemsList;

    public final DrawerLayout drawer;

    public final LinearLayout aslEmpty;

    public final TextView aslEmptyText;

    public final ScrollView aslLeftDrawer;

    public final RecyclerView aslList;

    private ShowLocationsBinding(DrawerLayout rootView, Toolbar appvToolbar,
            LinearLayout aslDrawerItemsList, DrawerLayout drawer,
            LinearLayout aslEmpty, TextView aslEmptyText,
            ScrollView aslLeftDrawer, RecyclerView aslList) {
        this.rootView = rootView;
        this.appvToolbar = appvToolbar;
        this.aslDrawerItemsList = aslDrawerItemsList;
        this.drawer = drawer;
        this.aslEmpty = aslEmpty;
        this.aslEmptyText = aslEmptyText;
        this.aslLeftDrawer = aslLeftDrawer;
        this.aslList = aslList;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root keeps only its own layout parameters and is not attached.
     */
    public static ShowLocationsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ShowLocationsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; the manual addView below does, which keeps the returned
        // View the layout root and requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_show_locations, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ShowLocationsBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.appv_toolbar;
            Toolbar appvToolbar = ViewBindings.findChildViewById(rootView, id);
            if (appvToolbar == null) {
                break missingId;
            }

            id = R.id.asl_drawer_items_list;
            LinearLayout aslDrawerItemsList = ViewBindings.findChildViewById(rootView, id);
            if (aslDrawerItemsList == null) {
                break missingId;
            }

            // drawer is the root and is cast after two lookups; a root of another type throws
            // ClassCastException before asl_empty and the later IDs are checked.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = R.id.asl_empty;
            LinearLayout aslEmpty = ViewBindings.findChildViewById(rootView, id);
            if (aslEmpty == null) {
                break missingId;
            }

            id = R.id.asl_empty_text;
            TextView aslEmptyText = ViewBindings.findChildViewById(rootView, id);
            if (aslEmptyText == null) {
                break missingId;
            }

            id = R.id.asl_left_drawer;
            ScrollView aslLeftDrawer = ViewBindings.findChildViewById(rootView, id);
            if (aslLeftDrawer == null) {
                break missingId;
            }

            id = R.id.asl_list;
            RecyclerView aslList = ViewBindings.findChildViewById(rootView, id);
            if (aslList == null) {
                break missingId;
            }

            return new ShowLocationsBinding((DrawerLayout) rootView, appvToolbar,
                    aslDrawerItemsList, drawer, aslEmpty, aslEmptyText, aslLeftDrawer, aslList);
        }
        // Example: a layout without asl_left_drawer passes four lookups and throws naming
        // asl_left_drawer; asl_list is not checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
