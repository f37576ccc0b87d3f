/*
 * Keeps subclass event handlers registered with the default EventBus only while the fragment is
 * started, so events posted while it is stopped do not reach them.
 */
package app.friends;

import com.valrorio.appviewer.activities.BaseFragment;

import org.greenrobot.eventbus.EventBus;

// Registered with the event bus while started.
public abstract class EventBusFragment extends BaseFragment {
    @Override
    public void onStart() {
        super.onStart();
        // register runs only when isRegistered(this) is false, so a repeated start does not call register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws here if the subclass declares no @Subscribe method.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister runs only when isRegistered(this) is true, matching the guard in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
