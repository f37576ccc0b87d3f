/*
 * Binds the activity_webview layout: a RelativeLayout root with a toolbar, a TextView for its
 * title, and a WebView. Both inflate overloads end in bind, which finds the three children in
 * order. It either returns a binding with all of them set or throws a NullPointerException naming
 * the first ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;

public final class WebviewBinding {
    private final RelativeLayout rootView;

    public final Toolbar toolbar;

    public final TextView toolbarTitle;

    public final WebView webview;

    private WebviewBinding(RelativeLayout rootView, Toolbar toolbar,
            TextView toolbarTitle, WebView webview) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.webview = webview;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is neither given parent layout parameters nor attached.
     */
    public static WebviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned View as the layout root; a true attachToParent
        // with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebviewBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.aweb_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.aweb_toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            id = R.id.aweb_webview;
            WebView webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            // The root is cast only after all three children are found; a root that is not a
            // RelativeLayout throws ClassCastException here.
            return new WebviewBinding((RelativeLayout) rootView, toolbar, toolbarTitle, webview);
        }
        // Example: if aweb_webview is missing, both toolbar lookups passed and the message ends in
        // id/aweb_webview.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
