/*
 * Shows the signed-in user's location-sharing friends as a list split into sections, and starts
 * sharing, creates and accepts invites, and removes friends from it. onStart registers for
 * LocationSharing callbacks, then either accepts an invite passed in the arguments or posts a
 * RetrieveInvitesEvent. That event fetches friends at most once per UPDATE_DELAY, regroups them
 * through setFriends and then loads invites, and the invite result decides whether the list or a
 * message is shown. While the fragment is resumed and sharing, a Timer posts the same event every
 * 10 seconds, and onPause stops it. FriendsAdapter reads the shared friendGroups map on every
 * call, so each change to that map is followed by notifyDataSetChanged.
 */
package app.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.requests.CreateInviteRequest;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.Invite;
import com.valrorio.meridian.locationsharing.Location;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.google.android.material.snackbar.Snackbar;

import app.databinding.FriendsBinding;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.appviewer.events.CancelRequestsEvent;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.events.LocationChangeRequest;
import com.valrorio.appviewer.events.LocationLoggedInEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrorio.meridian.internal.util.CropCircleTransformation;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.FriendNotificationHelper;
import app.util.UrlUtils;
import app.util.ValidationUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsFragment extends EventBusFragment implements LocationSharing.Listener {
    private final static WhitelabelLogger logger =
            WhitelabelLogger.getLogger("FriendsFragment").forFeature(WhitelabelLogger.Feature.LOCATION_SHARING);

    /**
     * Argument key for an invite code. onStart reads it and then clears the arguments, so a given
     * bundle accepts its invite only once, even across later starts.
     */
    private static final String INVITE_KEY = "INVITE_KEY";

    /**
     * Ten seconds in milliseconds. It is both the period of the refresh timer and the minimum age
     * of lastFetchTime before onRetrieveInvitesEvent fetches friends again.
     */
    private static final long UPDATE_DELAY = 10000;

    /**
     * Map keys produced by groupFriends. getSectionKeys puts AVAILABLE first and NO_LOCATION last,
     * and this order sets both the order of the sections and their header titles.
     */
    private static final String AVAILABLE = "available";
    private static final String NO_LOCATION = "no_location";

    /**
     * Set in onCreateView and nulled in onDestroyView. Network callbacks can arrive after the view
     * is gone, so they check it for null before touching views.
     */
    private FriendsBinding binding;
    /**
     * Progress dialog opened by onStartSharingEvent. It stays open until
     * onPostingLocationUpdatesStarted or a failed start calls dismissProgress.
     */
    private Dialog progressDialog;
    private FriendsAdapter adapter;
    /**
     * Lets the "share to see" snackbar in loadInvites appear once per fragment instance rather
     * than on every timer tick.
     */
    private boolean shareHintShown;

    /**
     * Set by setFriends when a friend list arrives, whether it comes from the fetch or from the
     * listener callback. onRetrieveInvitesEvent uses it to skip fetches that come too close
     * together.
     */
    private Date lastFetchTime;

    // friend objects grouped by status, then sorted alphabetically by full name
    private Map<String, List<Friend>> friendGroups = new HashMap<>();

    /**
     * Both are replaced by startTimers and cancelled and nulled by stopTimers. A non-null
     * refreshTimer means polling is active.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    /**
     * The invite may be null or empty. In that case onStart skips the accept step and only posts a
     * refresh.
     */
    public static FriendsFragment newInstance(String invite) {
        FriendsFragment f = new FriendsFragment();
        Bundle args = new Bundle();
        args.putString(INVITE_KEY, invite);
        f.setArguments(args);
        return f;
    }

    /**
     * Nulls the reference whether or not the dialog was dismissed, so a second call does nothing.
     * The isAdded check avoids dismissing a dialog after the fragment has detached.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (isAdded()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected ChangeToolbarEvent getChangeToolbarEvent() {
        return ChangeToolbarEvent.forStyle(ChangeToolbarEvent.ToolbarStyle.SOLID);
    }

    /**
     * The invite action is shown only while a sharing user exists. Its icon is tinted with the
     * primary color only when an activity is available to resolve the color.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.friends, menu);
        MenuItem item = menu.findItem(R.id.action_invite);

        if (getActivity() != null) {
            ViewUtils.tintDrawable(
                    item.getIcon(), ContextCompat.getColor(getActivity(), R.color.app_color_primary)
            );
        }

        menu.findItem(R.id.action_invite).setVisible(MeridianApplication.getCurrentSharingUser() != null);
    }

    /**
     * Pulling to refresh posts the same event as the timer, so a pull within 10 seconds of the
     * last fetch reloads only invites. The adapter uses stable ids from getItemId and no item
     * animator, because every data change goes through notifyDataSetChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FriendsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        showMessage(getString(R.string.section_friends_title));

        setHasOptionsMenu(true);

        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RetrieveInvitesEvent().post();
            }
        });

        binding.list.setLayoutManager(new LinearLayoutManager(binding.list.getContext()));
        binding.list.setHasFixedSize(true);
        binding.list.setItemAnimator(null);

        adapter = new FriendsAdapter();
        adapter.setHasStableIds(true);
        binding.list.setAdapter(adapter);

        return view;
    }

    /**
     * Nulling binding and adapter lets late callbacks detect that the view no longer exists and
     * skip their UI updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        adapter = null;
    }

    /**
     * LocationSharing listener callback, registered in onStart and removed in onStop. It goes
     * through setFriends, so pushed updates also reset the fetch throttle.
     */
    @Override
    public void onFriendsUpdated(List<Friend> friends) {
        setFriends(friends);
    }

    /**
     * Runs on the main thread by its subscription mode. It starts polling only if no timer is
     * running yet, so an existing schedule keeps its timing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedInEvent(LocationLoggedInEvent event) {
        if (refreshTimer == null) {
            startTimers();
        }
    }

    /**
     * With Bluetooth off while the blue dot is shown, only an alert appears and no invite is
     * created. Otherwise a progress dialog covers the CreateInviteRequest. On success the invite
     * is shared before the dialog is dismissed, and on error the dialog is dismissed without any
     * message. Both paths return true so the menu event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_invite) {
            if (getActivity() != null && !Dev.isBluetoothEnabled(getActivity()) && MeridianApplication.isBlueDotShown()) {
                DialogUtils.alert(
                        getActivity(),
                        getString(R.string.friends_location_sharing_share_your_location),
                        getString(R.string.friends_location_sharing_turn_ble_on)
                ).show();
            } else {
                final Dialog dialog = DialogUtils.progress(
                        getActivity(),
                        getString(R.string.friends_location_sharing_creating_invite)
                );
                dialog.show();

                new CreateInviteRequest.Builder()
                        .setListener(new MeridianRequest.Listener<Invite>() {
                            @Override
                            public void onResponse(Invite invite) {
                                shareInvite(invite);

                                if (isAdded()) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setErrorListener(new MeridianRequest.ErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                if (isAdded()) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .build()
                        .sendRequest();
            }

            return true;
        }

        return false;
    }

    /**
     * Polling stops while the fragment is not in the foreground. onResume restarts it, but only
     * when a user exists and the upload service is running.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimers();
    }

    /**
     * Called when posting starts. It closes the progress dialog opened by onStartSharingEvent and
     * redraws the rows, because each row's look depends on isUploadingServiceRunning. It then
     * records that sharing is on.
     */
    @Override
    public void onPostingLocationUpdatesStarted() {
        scheduleSharingNotification();

        dismissProgress();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
    }

    /**
     * Shows the sharing-off message in place of the list and records that sharing is off. The
     * binding check covers a callback that arrives after the view is destroyed.
     */
    @Override
    public void onPostingLocationUpdatesStopped() {
        if (binding != null) {
            binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_sharing_off));
            binding.errorMessage.setVisibility(View.VISIBLE);
            binding.list.setVisibility(View.GONE);
        }

        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(false);
    }

    /**
     * Chooses one of three states: no sharing user, sharing service stopped, or loading. Only the
     * loading state starts the timer, and the timer's first tick runs at once, so the loading text
     * is soon replaced by loadInvites.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MeridianApplication.getCurrentSharingUser() == null) {
            binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_no_friend_user_no_accounts));
            binding.errorMessage.setVisibility(View.VISIBLE);
            binding.list.setVisibility(View.GONE);
        } else if (!LocationSharing.shared().isUploadingServiceRunning()) {
            binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_sharing_off));
            binding.errorMessage.setVisibility(View.VISIBLE);
            binding.list.setVisibility(View.GONE);
        } else {
            showLoading();
            startTimers();
        }
    }

    /**
     * Handles both timer ticks and explicit refreshes on the main thread. Without a current user
     * it shows the sharing-off text and stops polling. A separate start, such as onResume or
     * onLoggedInEvent, is needed to resume polling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrieveInvitesEvent(RetrieveInvitesEvent event) {
        if (LocationSharing.shared().getCurrentUser() == null) {
            if (binding != null) {
                binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_sharing_off));
            }
            stopTimers();
            return;
        }

        // lastFetchTime is set when a response arrives, not when the request goes out. Example: a
        // fetch sent at 0 ms that returns at 300 ms leaves a gap of 9700 ms at the 10000 ms tick,
        // so that tick reloads only invites, and the 20000 ms tick (gap 19700 ms) fetches friends
        // again.
        if (lastFetchTime == null || (new Date().getTime() - lastFetchTime.getTime()) > UPDATE_DELAY) {
            LocationSharing.shared().getFriends(
                    new LocationSharing.Callback<List<Friend>>() {
                        @Override
                        public void onSuccess(List<Friend> friends) {
                            // Ends the request-cancellation window that showLoading began. Friends
                            // are stored before loadInvites runs, because loadInvites decides what
                            // to show by checking whether friendGroups is empty.
                            CancelRequestsEvent.end().post();
                            setFriends(friends);

                            FriendsFragment.this.loadInvites();
                        }

                        @Override
                        public void onError(LocationSharingException e) {
                            if (binding != null) {
                                binding.refresh.setRefreshing(false);
                            }
                            CancelRequestsEvent.end().post();
                            logger.e("Error retrieving friends", e);

                            // An invalid-credentials reply stops polling and signs the user out
                            // through clearCredentials. Other errors only show the generic error
                            // text and leave the timer running.
                            if (!Strings.isNullOrEmpty(e.getErrorMessage()) && e.getErrorMessage().contains("Invalid username/password")) {
                                stopTimers();
                                clearCredentials();
                            }

                            if (binding != null) {
                                binding.errorMessage.setText(R.string.wl_error_generic);
                            }
                        }
                    }
            );
        } else {
            loadInvites();
        }
    }

    /**
     * The listener and the app key are set before any LocationSharing call that follows in this
     * method.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocationSharing.shared().addListener(this);
        LocationSharing.shared().setAppKey(MeridianApplication.getEditorKey());

        if (getArguments() != null && !Strings.isNullOrEmpty(getArguments().getString(INVITE_KEY))) {
            final String inviteKey = getArguments().getString(INVITE_KEY);
            // Clearing the arguments before the request means a later onStart will not accept the
            // same invite again.
            getArguments().clear();

            final Dialog dialog = DialogUtils.progress(
                    getActivity(),
                    getString(R.string.friends_location_sharing_accepting_invite)
            );
            dialog.show();

            LocationSharing.shared().acceptInvite(
                    inviteKey,
                    new LocationSharing.Callback<Friend>() {
                        @Override
                        public void onSuccess(final Friend friend) {
                            // The UI work is guarded by isAdded, but the two events below are
                            // posted in every case, so sharing starts and the list refreshes even
                            // if the fragment has detached. UNDO removes the new friend with no
                            // callback, so nothing reports whether the removal worked.
                            if (isAdded()) {
                                dialog.dismiss();

                                if (friend != null && getView() != null) {
                                    Snackbar.make(
                                            getView(),
                                            getString(R.string.friends_location_sharing_is_now_friend, friend.getFullName()),
                                            Snackbar.LENGTH_LONG
                                    )
                                            .setAction("UNDO", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    LocationSharing.shared().removeFriend(friend.getKey(), null);
                                                }
                                            })
                                            .show();
                                }
                            }

                            new StartSharingEvent().post();
                            new RetrieveInvitesEvent().post();
                        }

                        @Override
                        public void onError(LocationSharingException e) {
                            if (isAdded()) {
                                dialog.dismiss();

                                String message = getString(R.string.wl_error_generic);

                                if (getActivity() != null && binding != null) {
                                    if (!Strings.isNullOrEmpty(e.getErrorCode())) {
                                        // Maps a server error code to a string resource by name.
                                        // For example, code "ABC" looks up
                                        // friends_location_sharing_error_abc. getIdentifier
                                        // returns 0 when no such resource exists, and the generic
                                        // message is then kept.
                                        int stringId = getResources().getIdentifier(
                                                "friends_location_sharing_error_" + e.getErrorCode().toLowerCase(),
                                                "string",
                                                binding.refresh.getContext().getPackageName()
                                        );

                                        if (stringId != 0) {
                                            message = getString(stringId);
                                        }
                                    }
                                }

                                DialogUtils.alert(
                                        getActivity(),
                                        getString(R.string.wl_error),
                                        message
                                ).show();
                            }
                        }
                    }
            );
        } else {
            new RetrieveInvitesEvent().post();
        }
    }

    /**
     * Does nothing if uploading is already running. The list is shown before posting is confirmed,
     * and the progress dialog stays open until onPostingLocationUpdatesStarted dismisses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartSharingEvent(StartSharingEvent event) {
        if (!LocationSharing.shared().isUploadingServiceRunning()) {
            progressDialog = DialogUtils.progress(
                    getActivity(),
                    getString(R.string.friends_location_sharing_starting_location_sharing_service)
            );
            progressDialog.show();

            if (binding != null) {
                binding.errorMessage.setVisibility(View.GONE);
                binding.list.setVisibility(View.VISIBLE);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // A false return means posting could not start. In that case the dialog is closed here
            // and the preference is set to off, because the started callback will not close it.
            if (getActivity() != null && !LocationSharing.shared().startPostingLocationUpdates(getActivity())) {
                dismissProgress();
                WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(false);
            }
        }
    }

    /**
     * Pairs with the listener added in onStart. It also ends any request-cancellation window still
     * open from showLoading.
     */
    @Override
    public void onStop() {
        super.onStop();

        LocationSharing.shared().removeListener(this);

        CancelRequestsEvent.end().post();
    }

    /**
     * Starts a cancellation window that the fetch callbacks and onStop close with
     * CancelRequestsEvent.end(). The loading text reuses the errorMessage view while the list is
     * hidden.
     */
    private void showLoading() {
        CancelRequestsEvent.begin().post();

        binding.errorMessage.setVisibility(View.VISIBLE);
        binding.errorMessage.setText(R.string.friends_loading_message);
        binding.list.setVisibility(View.GONE);
    }

    /**
     * Runs on a background Timer thread. It checks every 500 ms, after a first delay of 500 ms,
     * and cancels itself on the first tick where the fragment is attached, so the notification is
     * shown once per call.
     */
    private void scheduleSharingNotification() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAdded() && getActivity() != null) {
                    timer.cancel();
                    FriendNotificationHelper.showNotification(
                            getResources(),
                            getActivity(),
                            R.drawable.ic_friends_pausesharing,
                            getString(R.string.friends_location_sharing_title),
                            getString(R.string.friends_location_sharing_notification_sharing_location),
                            getString(R.string.friends_location_sharing_notification_sharing_location_explain),
                            getString(R.string.friends_location_sharing_pause_sharing)
                    );
                }
            }
        }, 500, 500);
    }

    /**
     * The result decides the screen state. With sharing off it shows the off message. With no
     * friends it shows a waiting message if invites are pending, or else an empty-state prompt.
     * With friends and sharing on it shows the list. The refresh spinner is cleared on both
     * success and error.
     */
    private void loadInvites() {
        LocationSharing.shared().getInvites(
                new LocationSharing.Callback<List<Invite>>() {
                    @Override
                    public void onSuccess(List<Invite> invites) {
                        CancelRequestsEvent.end().post();
                        // CancelRequestsEvent.end() is posted before this check, so the window
                        // closes even when the view is gone.
                        if (!isAdded() || FriendsFragment.this.binding == null) {
                            return;
                        }

                        binding.refresh.setRefreshing(false);
                        if (!LocationSharing.shared().isUploadingServiceRunning()) {
                            // The hint appears only when friends exist but cannot be seen because
                            // the user is not sharing, and only once per instance.
                            if (friendGroups != null && !friendGroups.isEmpty()
                                    && shareHintShown == false && FriendsFragment.this.getActivity() != null) {
                                Snackbar.make(
                                        FriendsFragment.this.getActivity().findViewById(android.R.id.content),
                                        FriendsFragment.this.getString(R.string.friends_location_sharing_share_to_see),
                                        Snackbar.LENGTH_LONG
                                ).show();
                                shareHintShown = true;
                            }

                            binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_sharing_off));
                            binding.errorMessage.setVisibility(View.VISIBLE);
                            binding.list.setVisibility(View.GONE);
                        } else if (friendGroups == null || friendGroups.isEmpty()) {
                            if (invites != null && invites.size() > 0) {
                                // when inviting or waiting for a new friend to accept, show this message instead of not having a friends message
                                binding.errorMessage.setText(getString(R.string.friends_location_sharing_message_waiting));
                            } else {
                                String friendsText = getString(R.string.friends_location_sharing_message_no_friends);
                                // Colors a single "+" in the empty-state text with the accent
                                // color. For example, with "Tap + to add", colorStart is 4 and the
                                // span covers characters 4 to 5. A missing "+" (index -1) or one
                                // at index 0 leaves the text plain.
                                int colorStart = friendsText.indexOf("+");

                                if (colorStart > 0 && getContext() != null) {
                                    Spannable spannable = new SpannableString(friendsText);
                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.wl_color_accent)), colorStart, colorStart + 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    binding.errorMessage.setText(spannable);
                                } else {
                                    binding.errorMessage.setText(friendsText);
                                }

                                // With no friends and no pending invites, polling stops. It
                                // resumes through onResume, onLoggedInEvent or shareInvite.
                                stopTimers();
                            }
                            binding.errorMessage.setVisibility(View.VISIBLE);
                            binding.list.setVisibility(View.GONE);
                        } else {
                            binding.errorMessage.setVisibility(View.GONE);
                            binding.list.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(LocationSharingException e) {
                        CancelRequestsEvent.end().post();

                        if (binding != null) {
                            binding.refresh.setRefreshing(false);
                        }

                        FriendsFragment.logger.e("Error retrieving invites", e);

                        // The same credential check as the friend fetch, but this path does not
                        // stop the timer itself. clearCredentials clears the current user, so the
                        // next tick stops the timer.
                        if (e.getErrorMessage() != null && e.getErrorMessage().contains("Invalid username/password")) {
                            clearCredentials();
                        }
                    }
                }
        );
    }

    /**
     * Returns a relative time with minute resolution, such as "5 minutes ago", when the timestamp
     * is more than a minute old. A timestamp from the last minute or from the future shows the
     * "now" string instead. For example, 30 seconds ago gives "now", and 300000 ms ago gives the
     * relative string.
     */
    private String formatLocationTime(Location location) {
        StringBuilder result = new StringBuilder();

        if ((System.currentTimeMillis() - location.getTimestamp().getTime()) > DateUtils.MINUTE_IN_MILLIS
                && location.getTimestamp().getTime() <= System.currentTimeMillis()) {
            result.append(DateUtils.getRelativeTimeSpanString(
                    location.getTimestamp().getTime(),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
            ).toString());
        } else {
            result.append(getString(R.string.friends_location_sharing_now));
        }

        return result.toString();
    }

    /**
     * Stops location posting, tells the user the credentials were rejected, and forgets the
     * current and stored friends user. It then posts a link to the profile screen so the user can
     * sign in again.
     */
    private void clearCredentials() {
        if (getActivity() != null) {
            LocationSharing.shared().stopPostingLocationUpdates(getActivity());
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.profile_invalid_credentials), Toast.LENGTH_SHORT).show();
        }
        LocationSharing.shared().setCurrentUser(null);
        WhitelabelPrefsManager.getSharedInstance().setFriendsUser(null);
        WhitelabelPrefsManager.getSharedInstance().setShareMyLocation(true);
        LinkEventPoster.forLink(Link.forProfile(null)).post();
    }

    /**
     * Removes the friend only after the user confirms. On success a RetrieveInvitesEvent refreshes
     * the screen. On failure a generic snackbar is shown and the error is logged. Snackbars are
     * skipped once the view is gone.
     */
    private void confirmRemoveFriend(Context context, final Friend friend) {
        DialogUtils.confirm(
                context,
                getString(R.string.friends_location_sharing_remove_friend),
                getString(R.string.friends_location_sharing_remove_sure),
                getString(R.string.friends_location_sharing_remove),
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onPositiveButton(DialogInterface dialog, int which) {
                        LocationSharing.shared().removeFriend(
                                friend.getKey(),
                                new LocationSharing.Callback<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        if (getView() != null) {
                                            Snackbar.make(
                                                    getView(),
                                                    getString(R.string.friends_location_sharing_remove_success),
                                                    Snackbar.LENGTH_LONG
                                            ).show();
                                        }
                                        new RetrieveInvitesEvent().post();
                                    }

                                    @Override
                                    public void onError(LocationSharingException e) {
                                        if (getView() != null) {
                                            Snackbar.make(
                                                    getView(),
                                                    getString(R.string.wl_error_generic),
                                                    Snackbar.LENGTH_LONG
                                            ).show();
                                        }
                                        logger.e("Error removing friend", e);
                                    }
                                }
                        );
                    }
                }
        ).show();
    }

    /**
     * Builds a plain-text chooser containing the invite's share URL. Polling and sharing start as
     * soon as the chooser opens, whether or not the user finishes the share. Nothing happens
     * without an activity.
     */
    private void shareInvite(Invite invite) {
        if (getActivity() != null) {
            startActivity(
                    new ShareCompat.IntentBuilder(getActivity())
                            .setText(getString(R.string.friends_location_sharing_want_to_share, getString(R.string.app_name)) + " " + invite.getShareUrl())
                            .setType("text/plain")
                            .createChooserIntent()
            );
            startTimers();
            new StartSharingEvent().post();
        }
    }

    /**
     * A friend counts as available only when sharing, with a location, and with a map key. These
     * are the same three checks that onBindViewHolder uses to offer map options, so the two must
     * stay in step. A key is created only when a friend falls into it, so an empty input gives an
     * empty map and no list is ever empty.
     */
    private static Map<String, List<Friend>> groupFriends(List<Friend> friends) {
        final Map<String, List<Friend>> friendMap = new HashMap<>();

        for (Friend friend : friends) {
            if (friend.isSharing() && friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
                if (friendMap.get(AVAILABLE) == null) {
                    friendMap.put(AVAILABLE, new ArrayList<Friend>());
                }
                friendMap.get(AVAILABLE).add(friend);
            } else {
                if (friendMap.get(NO_LOCATION) == null) {
                    friendMap.put(NO_LOCATION, new ArrayList<Friend>());
                }
                friendMap.get(NO_LOCATION).add(friend);
            }
        }

        for (String key : friendMap.keySet()) {
            Collections.sort(
                    friendMap.get(key),
                    new Comparator<Friend>() {
                        @Override
                        public int compare(Friend left, Friend right) {
                            // Friends with null names sort first, and the rest compare
                            // case-sensitively. For example, [null, "bo", "Al", "Bo"] sorts to
                            // [null, "Al", "Bo", "bo"].
                            if (left.getFullName() == null) {
                                return right.getFullName() == null ? 0 : -1;
                            }

                            if (right.getFullName() == null) {
                                return 1;
                            }

                            return left.getFullName().compareTo(right.getFullName());
                        }
                    }
            );
        }

        return friendMap;
    }

    /**
     * Calling stopTimers first means at most one timer ever posts events. The task only posts an
     * event, and the subscriber handles it on the main thread.
     */
    private void startTimers() {
        stopTimers();

        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                new RetrieveInvitesEvent().post();
            }
        };
        // The first run is scheduled for now, so a refresh fires at once and then every
        // UPDATE_DELAY ms.
        refreshTimer.schedule(refreshTask, new Date(), UPDATE_DELAY);
    }

    /**
     * Cancelling the Timer discards its queued tasks. Nulling both fields lets the null check in
     * onLoggedInEvent see that polling has stopped.
     */
    private void stopTimers() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Synchronized because both the listener callback and the fetch callback call it. Clearing the
     * old map empties that instance before the field points to the new one.
     */
    private synchronized void setFriends(List<Friend> friends) {
        lastFetchTime = new Date();
        friendGroups.clear();
        friendGroups = groupFriends(friends);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marker events with no data. The subscriber methods above handle them, so posting one
     * triggers a refresh or a sharing start.
     */
    private static class RetrieveInvitesEvent extends BaseEvent {
    }

    private static class StartSharingEvent extends BaseEvent {
    }

    /**
     * Flattens friendGroups into rows. Each non-null group in getSectionKeys order adds one header
     * followed by its friends. For example, 2 available and 3 offline friends give header 0,
     * friends 1 to 2, header 3 and friends 4 to 6, which is 7 items.
     */
    class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int headerViewType = 0;
        private final int friendViewType = 1;

        class SectionViewHolder extends RecyclerView.ViewHolder {
            TextView sectionName;
            View separator;

            SectionViewHolder(RelativeLayout view) {
                super(view);
                separator = view.findViewById(R.id.fel_section_separator);
                sectionName = view.findViewById(R.id.fel_section_name);
            }
        }

        /**
         * Walks the sections in row order. The pre-decrement skips each section's header. Example
         * with 2 available and 3 offline: position 4 becomes 3, which is not below 2, so it drops
         * to 1. In the next section it becomes 0, giving the first offline friend. Positions past
         * the end return null.
         */
        Friend getFriendAt(int position) {
            for (String section : getSectionKeys()) {
                List<Friend> friends = friendGroups.get(section);

                if (friends != null) {
                    if (--position < friends.size()) {
                        return friends.get(position);
                    }

                    position -= friends.size();
                }
            }

            return null;
        }

        String getSectionTitle(int position) {
            // Headers only sit at position 0 or right after the
            // available list, so only a leading header with an available group gets the friends
            // title. Every other header is the offline one.
            if (position == 0 && friendGroups.get(AVAILABLE) != null) {
                return getString(R.string.section_friends_title);
            } else {
                return getString(R.string.friends_location_sharing_offline);
            }
        }

        /**
         * Other keys are sorted between the two fixed ones. groupFriends only uses AVAILABLE and
         * NO_LOCATION, so that middle part is empty for maps it builds. Both fixed keys are listed
         * even when absent from the map, so callers skip null groups.
         */
        List<String> getSectionKeys() {
            Set<String> sections = new HashSet<>(friendGroups.keySet());
            sections.remove(AVAILABLE);
            sections.remove(NO_LOCATION);

            List<String> sortedSections = new ArrayList<>(sections);
            Collections.sort(sortedSections);
            sortedSections.add(0, AVAILABLE);
            sortedSections.add(NO_LOCATION);

            return sortedSections;
        }

        /**
         * One header plus the members of each non-null group. This matches the walk in getFriendAt
         * and getItemViewType, so the three must change together.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            if (friendGroups != null) {
                for (String key : friendGroups.keySet()) {
                    if (friendGroups.get(key) != null) {
                        ++count;
                        count += friendGroups.get(key).size();
                    }
                }
            }

            return count;
        }

        /**
         * Headers use their position as the id, and friend rows use the hash of the friend key, so
         * a friend's id does not change when rows shift.
         */
        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == headerViewType) {
                return position;
            }

            return getFriendAt(position).getKey().hashCode();
        }

        /**
         * Same walk as getFriendAt. A position of 0 at the start of a section is that section's
         * header. A position past the last group falls through to the friend type.
         */
        @Override
        public int getItemViewType(int position) {
            for (String section : getSectionKeys()) {
                if (position == 0) {
                    return headerViewType;
                }

                if (friendGroups.get(section) != null) {
                    position--;

                    if (position < friendGroups.get(section).size()) {
                        return friendViewType;
                    }

                    position -= friendGroups.get(section).size();
                }
            }

            return friendViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The top header hides its separator, and any later header shows one between the
            // sections.
            if (getItemViewType(position) == headerViewType) {
                SectionViewHolder sectionholder = (SectionViewHolder) holder;
                sectionholder.sectionName.setText(getSectionTitle(position));
                if (getActivity() != null) {
                    sectionholder.sectionName.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.app_color_primary)
                    );
                }
                if (position == 0) {
                    sectionholder.separator.setVisibility(View.INVISIBLE);
                } else {
                    sectionholder.separator.setVisibility(View.VISIBLE);
                }
            } else {
                final FriendViewHolder friendholder = (FriendViewHolder) holder;
                final Friend friend = getFriendAt(position);

                // The avatar reloads only when the key, the sharing state or the photo URL differs
                // from what this holder last showed. A null photo URL never matches, so initials
                // avatars are rebuilt on every bind.
                if (friendholder.boundKey == null || !friendholder.boundKey.equals(friend.getKey())
                        || friendholder.boundSharing != LocationSharing.shared().isUploadingServiceRunning()
                        || friendholder.boundPhotoUrl == null || !friendholder.boundPhotoUrl.equals(friend.getPhotoUrl())) {
                    friendholder.boundKey = friend.getKey();
                    friendholder.boundSharing = LocationSharing.shared().isUploadingServiceRunning();
                    friendholder.boundPhotoUrl = friend.getPhotoUrl();

                    // When uploading is running, the URL is loaded through UrlUtils.toHttps.
                    // Otherwise the raw URL is loaded. Both versions are circle-cropped.
                    if (ValidationUtils.isValidUrl(friend.getPhotoUrl())) {
                        if (LocationSharing.shared().isUploadingServiceRunning()) {
                            Glide.with(friendholder.avatar.getContext().getApplicationContext())
                                    .load(UrlUtils.toHttps(friend.getPhotoUrl()))
                                    .transform(new CircleCrop())
                                    .into(friendholder.avatar);
                        } else {
                            Glide.with(friendholder.avatar.getContext().getApplicationContext())
                                    .load(friend.getPhotoUrl())
                                    .transform(new CircleCrop())
                                    .into(friendholder.avatar);
                        }
                    } else {
                        // Without a usable photo URL, an initials bitmap of 48 by 48 dp is drawn
                        // in the primary color, with a third argument of 24 dp. It is then
                        // compressed to PNG bytes so that Glide can apply the circle transform.
                        Bitmap bitmap = friend.getInitialsBitmap(
                                Dev.get().dpToPix(48),
                                Dev.get().dpToPix(48),
                                Dev.get().dpToPix(24),
                                ContextCompat.getColor(friendholder.avatar.getContext().getApplicationContext(), R.color.app_color_primary)
                        );

                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        if (getActivity() != null) {
                            // When uploading is running, the image is cropped with
                            // CropCircleTransformation using a 2 dp value. Otherwise CircleCrop is
                            // used. Both targets place the bitmap straight into the avatar and
                            // ignore load clearing.
                            if (LocationSharing.shared().isUploadingServiceRunning()) {
                                Glide.with(getActivity().getApplicationContext())
                                        .asBitmap()
                                        .load(stream.toByteArray())
                                        .transform(
                                                new CropCircleTransformation(Glide.get(friendholder.avatar.getContext()).getBitmapPool(), Dev.get().dpToPix(2))
                                        )
                                        .into(new CustomTarget() {
                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }

                                            @Override
                                            public void onResourceReady(Object resource, Transition transition) {
                                                showBitmap((Bitmap) resource, transition);
                                            }

                                            private void showBitmap(final Bitmap bitmap, final Transition transition) {
                                                friendholder.avatar.setImageBitmap(bitmap);
                                            }
                                        });
                            } else {
                                Glide.with(getActivity().getApplicationContext())
                                        .asBitmap()
                                        .load(stream.toByteArray())
                                        .transform(
                                                new CircleCrop()
                                        )
                                        .into(new CustomTarget() {
                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }

                                            @Override
                                            public void onResourceReady(Object resource, Transition transition) {
                                                showBitmap((Bitmap) resource, transition);
                                            }

                                            private void showBitmap(final Bitmap bitmap, final Transition transition) {
                                                friendholder.avatar.setImageBitmap(bitmap);
                                            }
                                        });
                            }
                        }
                    }
                }

                // The name is set on every bind, even when the avatar is not reloaded. The click
                // listeners below are also replaced on every bind, because holders are recycled
                // between friends.
                friendholder.nameView.setText(friend.getFullName());

                if (LocationSharing.shared().isUploadingServiceRunning()) {
                    if (getContext() != null) {
                        friendholder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    }

                    // While uploading runs, the second line shows the time of the friend's last
                    // location, or the offline label when the friend has no location or is not
                    // sharing. Empty text hides the line.
                    String displayText = getString(R.string.friends_location_sharing_offline);

                    if (friend.getLocation() != null && friend.isSharing()) {
                        displayText = FriendsFragment.this.formatLocationTime(friend.getLocation());
                    }

                    friendholder.locationView.setText(displayText);

                    if (Strings.isNullOrEmpty(displayText)) {
                        friendholder.locationView.setVisibility(View.GONE);
                    } else {
                        friendholder.locationView.setVisibility(View.VISIBLE);
                    }

                    // Friends with a map location get map, directions and remove options. All
                    // other friends get only the remove option. The order of the options array
                    // matches the indices in the switch below.
                    if (friend.isSharing() && friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
                        friendholder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.options(
                                        friendholder.itemView.getContext(),
                                        new String[]{
                                                getString(R.string.friends_location_sharing_show_on_map),
                                                getString(R.string.friends_location_sharing_directions_to, friend.getFullName()),
                                                getString(R.string.friends_location_sharing_remove_friend)
                                        },
                                        new DialogUtils.ItemSelectListener() {
                                            @Override
                                            public void onItemSelected(int index) {
                                                switch (index) {
                                                    case 0: // show friend on map
                                                        if (friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
                                                            LinkEventPoster.forLink(Link.forFriend(friend.getKey(), friend.getLocation().getMapKey())).post();
                                                        }
                                                        break;
                                                    case 1: // start directions to friend
                                                        if (friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
                                                            // Directions are posted only when the friend's map
                                                            // is under the current editor key. Otherwise a
                                                            // LocationChangeRequest for that map's parent is
                                                            // posted instead.
                                                            if (MeridianApplication.getEditorKey().equals(friend.getLocation().getMapKey().getParent())) {
                                                                LinkEventPoster.forLink(
                                                                        Link.forDirections(
                                                                                friend.getFullName(),
                                                                                friend.getLocation().getMapKey(),
                                                                                DirectionsDestination.forFriend(friend)
                                                                        )
                                                                ).post();
                                                            } else if (friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
                                                                LocationChangeRequest.forLocation(friend.getLocation().getMapKey().getParent()).post();
                                                            }
                                                        }
                                                        break;
                                                    case 2: // remove friend
                                                        confirmRemoveFriend(friendholder.itemView.getContext(), friend);
                                                        break;
                                                }
                                            }
                                        }
                                ).show();
                            }
                        });
                    } else {
                        friendholder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.options(
                                        friendholder.itemView.getContext(),
                                        new String[]{
                                                getString(R.string.friends_location_sharing_remove_friend)
                                        },
                                        new DialogUtils.ItemSelectListener() {
                                            @Override
                                            public void onItemSelected(int index) {
                                                if (index == 0) { // remove friend
                                                    confirmRemoveFriend(friendholder.itemView.getContext(), friend);
                                                }
                                            }
                                        }
                                ).show();
                            }
                        });
                    }
                } else {
                    // While the local user is not sharing, every row is greyed out, shows no
                    // location line and offers only the remove option.
                    if (getContext() != null) {
                        friendholder.nameView.setTextColor(ContextCompat.getColor(getContext(), com.valrorio.meridian.R.color.material_grey_600));
                    }
                    friendholder.locationView.setVisibility(View.GONE);
                    friendholder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.options(
                                    friendholder.itemView.getContext(),
                                    new String[]{
                                            getString(R.string.friends_location_sharing_remove_friend)
                                    },
                                    new DialogUtils.ItemSelectListener() {
                                        @Override
                                        public void onItemSelected(int index) {
                                            if (index == 0) { // remove friend
                                                confirmRemoveFriend(friendholder.itemView.getContext(), friend);
                                            }
                                        }
                                    }
                            ).show();
                        }
                    });
                }
            }
        }

        /**
         * The header layout's root is cast to RelativeLayout, so it must stay a RelativeLayout or
         * this cast fails.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headerViewType) {
                return new SectionViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_friend_list_section_title, parent, false));
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_friends_item, parent, false);
            return new FriendViewHolder(view);
        }

        /**
         * The bound fields cache the key, sharing state and photo URL last drawn, for the change
         * check in onBindViewHolder. They start as null and false, so a new holder always loads
         * its avatar. itemView holds the same view as the inherited field.
         */
        class FriendViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameView;
            TextView locationView;
            View itemView;

            String boundKey;
            boolean boundSharing;
            String boundPhotoUrl;

            FriendViewHolder(View view) {
                super(view);
                this.itemView = view;
                avatar = view.findViewById(R.id.friends_list_item_avatar);
                nameView = view.findViewById(R.id.friends_list_item_name);
                locationView = view.findViewById(R.id.friends_list_item_location);
            }
        }
    }

}
