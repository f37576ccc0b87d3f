package app.friends;

import com.valrorio.appviewer.activities.BaseFragment;

import r7.c_2;

// Registered with the event bus while started.
public abstract class EventBusAppCompatActivity extends BaseFragment {
    @Override
    public void onStart() {
        super.onStart();
        // p runs only when j(this) is false, so a repeated start does not call p twice.
        if (!c_2.c().j(this)) {
            c_2.c().p(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // r runs only when j(this) is true, matching the guard in onStart.
        if (c_2.c().j(this)) {
            c_2.c().r(this);
        }
    }
}
