/*
 * Binds fragment_nav_drawer, whose RelativeLayout root holds a RecyclerView list, a progress bar,
 * a drawer items layout, a SearchView and a logout items layout. inflate builds the layout, adds
 * it to parent only on request, and calls bind. bind resolves each child ID in order, casts the
 * root partway through, and either returns a binding with every field set or throws. The drawer
 * field is the root, so drawer and getRoot return the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

public final class NavDrawerBinding {
    private final RelativeLayout rootView;

    public final RecyclerView list;

    public final ProgressBar progress;

    public final LinearLayout drawerItems;

    public final SearchView searchView;

    public final RelativeLayout drawer;

    public final LinearLayout logoutItemList;

    private NavDrawerBinding(RelativeLayout rootView, RecyclerView list,
            ProgressBar progress, LinearLayout drawerItems,
            SearchView searchView, RelativeLayout drawer,
            LinearLayout logoutItemList) {
        this.rootView = rootView;
        this.list = list;
        this.progress = progress;
        this.drawerItems = drawerItems;
        this.searchView = searchView;
        this.drawer = drawer;
        this.logoutItemList = logoutItemList;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static NavDrawerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root for bind; a true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_nav_drawer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NavDrawerBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.asl_list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.asl_progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.drawer_items_list;
            LinearLayout drawerItems = ViewBindings.findChildViewById(rootView, id);
            if (drawerItems == null) {
                break missingId;
            }

            id = R.id.drawer_search_view;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            // Cast after four lookups: a root that is not a RelativeLayout throws
            // ClassCastException here, and logout_item_list is never checked.
            RelativeLayout drawer = (RelativeLayout) rootView;

            id = R.id.logout_item_list;
            LinearLayout logoutItemList = ViewBindings.findChildViewById(rootView, id);
            if (logoutItemList == null) {
                break missingId;
            }

            return new NavDrawerBinding((RelativeLayout) rootView, list, progress, drawerItems,
                    searchView, drawer, logoutItemList);
        }
        // getResourceName turns the saved id back into its package:type/entry name; for example, a
        // missing progress bar after a found list gives a message ending in id/asl_progress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
