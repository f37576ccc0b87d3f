/*
 * Binds the fragment_map2 layout, a FrameLayout root holding a single FragmentContainerView, so
 * callers reach the map host without a lookup. inflate inflates without attaching, adds the root
 * to parent only on request, then calls bind, which either returns the binding or throws naming
 * fm2_mapview.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

public final class Map2Binding {
    private final FrameLayout rootView;

    public final FragmentContainerView mapView;

    private Map2Binding(FrameLayout rootView, FragmentContainerView mapView) {
        this.rootView = rootView;
        this.mapView = mapView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static Map2Binding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and adding the view by hand means bind always gets the
        // layout's root, never parent.
        View root = inflater.inflate(R.layout.fragment_map2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Map2Binding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.fm2_mapview;
            FragmentContainerView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            // The root is cast only after the child is found, so a root that is not a FrameLayout
            // throws ClassCastException, not the missing-view exception.
            return new Map2Binding((FrameLayout) rootView, mapView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
