/*
 * Shows a URL in a WebView that makes up the fragment's whole view. newInstance stores the URL in
 * the arguments so it survives fragment recreation, and onCreateView reads it back.
 */
package screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrorio.appviewer.activities.BaseFragment;
import com.valrorio.appviewer.events.ChangeToolbarEvent;

/**
 * A web page hosted in the main screen (a HOSTED web link): the URL loads with JavaScript on, and
 * its links open in the same view, as in WebViewActivity.
 */
public class WebFragment extends BaseFragment {

    private static final String ARG_URL = "URL";

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // requireArguments throws if the fragment was not created through newInstance. The page
        // loads again each time the view is recreated.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    protected ChangeToolbarEvent getChangeToolbarEvent() {
        return ChangeToolbarEvent.withStyle(ChangeToolbarEvent.ToolbarStyle.SOLID);
    }
}
