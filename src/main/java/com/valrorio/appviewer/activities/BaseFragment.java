/*
 * Base for fragments. On each resume it posts the toolbar-change event that the subclass returns,
 * when that event is not null. On detach it posts a CancelRequestsEvent before the normal detach.
 * showMessage posts its text as an ErrorEvent.
 */
package com.valrorio.appviewer.activities;

import androidx.fragment.app.Fragment;

import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;

import com.valrorio.appviewer.events.CancelRequestsEvent;
import com.valrorio.appviewer.events.ErrorEvent;

public abstract class BaseFragment extends Fragment {

    protected boolean toolbarEnabled = true;
    protected final WhitelabelLogger logger = WhitelabelLogger
            .getLogger(getClass().getSimpleName())
            .withFeature(WhitelabelLogger.Feature.UI);

    protected boolean isFullscreen() {
        return false;
    }

    protected void showMessage(String msg) {
        ErrorEvent.create(msg).post();
    }

    protected void cancelRequests() {
        CancelRequestsEvent.create().post();
    }

    @Override
    public void onDetach() {
        cancelRequests();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Change toolbar
        if (getChangeToolbarEvent() != null) {
            getChangeToolbarEvent().post();
        }
    }

    protected boolean shouldRefreshOnResume() {
        return true;
    }

    protected String getFragmentTag() {
        // getCanonicalName returns null for anonymous and local classes, so such subclasses get a
        // null tag unless they override this method.
        return getClass().getCanonicalName();
    }

    protected abstract ChangeToolbarEvent getChangeToolbarEvent();
}
