/*
 * Holds the error message text, the RecyclerView list and the SwipeRefreshLayout from the
 * fragment_friends layout, found once under a RelativeLayout root. inflate builds the layout
 * without the inflater attaching it, adds it to parent only on request, and hands it to bind,
 * which fills every field or throws naming the first absent ID. Only the three-argument inflate
 * exists here, so callers always state a parent, possibly null, and whether to attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

public final class FriendsBinding {
    private final RelativeLayout rootView;

    public final TextView errorMessage;

    public final RecyclerView list;

    public final SwipeRefreshLayout refresh;

    private FriendsBinding(RelativeLayout rootView, TextView errorMessage,
            RecyclerView list, SwipeRefreshLayout refresh) {
        this.rootView = rootView;
        this.errorMessage = errorMessage;
        this.list = list;
        this.refresh = refresh;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FriendsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned View as the layout root; attaching happens below
        // and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_friends, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FriendsBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.friends_error_message;
            TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) {
                break missingId;
            }

            id = R.id.friends_list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.friends_refresh;
            SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            // The root is cast only after all three lookups succeed; a root that is not a
            // RelativeLayout throws ClassCastException here.
            return new FriendsBinding((RelativeLayout) rootView, errorMessage, list, refresh);
        }
        // Example: if friends_list is missing, the error message lookup passed, id holds
        // R.id.friends_list and friends_refresh is never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
