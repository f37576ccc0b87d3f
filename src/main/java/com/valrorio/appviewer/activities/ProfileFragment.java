/*
 * Builds the profile form from fragment_profile and prefills name and photo from the stored
 * sharing user. On save it sends a User through LocationSharing.updateUser while a progress dialog
 * shows, with the stored user's key, if any, attached to the new details. On success the result is
 * stored and LocationLoggedInEvent is posted before any view work, and a link passed in the
 * arguments is posted once through LinkEventPoster. On failure the dialog closes and the error is
 * shown.
 */
package com.valrorio.appviewer.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.events.LinkEventPoster;
import com.valrorio.appviewer.events.LocationLoggedInEvent;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.util.Strings;

/**
 * The profile tab: the location-sharing account of this device. It shows the current sharing user
 * and creates one, or signs the stored one in again, from a name, an optional photo URL and a
 * password; the account is then the current sharing user and is stored (WhitelabelPrefsManager),
 * and LocationLoggedInEvent is posted. Opened with a link (an invite that needs an account first),
 * it opens that link once signed in.
 */
public class ProfileFragment extends BaseFragment {

    private static final String PROFILE_ACTION = "PROFILE_ACTION";
    private static final String PENDING_LINK = "PENDING_LINK";

    private TextView currentUserView;
    private EditText nameInput;
    private EditText photoInput;
    private EditText passwordInput;

    public static ProfileFragment newInstance(String profileAction) {
        ProfileFragment f = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ACTION, profileAction);
        // Arguments survive the fragment being re-created, unlike constructor parameters.
        f.setArguments(args);
        return f;
    }

    public static ProfileFragment newInstance(Link link) {
        ProfileFragment f = new ProfileFragment();
        Bundle args = new Bundle();
        // The Link is stored as Serializable, so save reads it back with a cast.
        args.putSerializable(PENDING_LINK, link);
        f.setArguments(args);
        return f;
    }

    @Override
    protected ChangeToolbarEvent getChangeToolbarEvent() {
        return ChangeToolbarEvent.forStyle(ChangeToolbarEvent.ToolbarStyle.SOLID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        showMessage(getString(R.string.profile_title));

        currentUserView = view.findViewById(R.id.profile_current_user);
        nameInput = view.findViewById(R.id.profile_name);
        photoInput = view.findViewById(R.id.profile_photo_url);
        passwordInput = view.findViewById(R.id.profile_password);

        // The password field is never filled from storage; the user types it each time.
        User stored = WhitelabelPrefsManager.getSharedInstance().getFriendsUser();
        if (stored != null) {
            nameInput.setText(stored.getFullName());
            photoInput.setText(stored.getPhotoURL());
        }
        showCurrentUser();

        view.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void showCurrentUser() {
        User user = LocationSharing.shared().getCurrentUser();
        // Shows the live LocationSharing user rather than the stored one, so the label reflects
        // the last successful save.
        currentUserView.setText(user != null
                ? getString(R.string.profile_signed_in_as, user.getFullName())
                : getString(R.string.profile_no_user));
    }

    /** Creates the account, or signs the stored one in again with the password given. */
    private void save() {
        User stored = WhitelabelPrefsManager.getSharedInstance().getFriendsUser();
        User user = new User();
        // Keeping the stored key ties the request to the existing account; with no stored user the
        // key is null.
        user.setKey(stored != null ? stored.getKey() : null);
        user.setFullName(nameInput.getText().toString().trim());
        // A blank or whitespace-only photo URL is sent as null.
        user.setPhotoURL(Strings.isNullOrEmpty(photoInput.getText().toString().trim()) ? null : photoInput.getText().toString().trim());
        // The password is sent untrimmed, unlike the name and photo.
        user.setPassword(passwordInput.getText().toString());

        final Dialog dialog = DialogUtils.progress(getActivity(), getString(R.string.profile_saving));
        dialog.show();
        LocationSharing.shared().updateUser(user, new LocationSharing.Callback<User>() {
            @Override
            public void onSuccess(User result) {
                // Stored and announced before the isAdded check, so the new account is kept even
                // if the user has left the screen.
                WhitelabelPrefsManager.getSharedInstance().setFriendsUser(result);
                LocationLoggedInEvent.create().post();
                // The callback may arrive after the fragment is detached, when getString and the
                // dialog's activity can no longer be used.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                showCurrentUser();
                Link pending = getArguments() != null ? (Link) getArguments().getSerializable(PENDING_LINK) : null;
                if (pending != null) {
                    // Removing the link first makes it open only once, even if a later save
                    // succeeds again.
                    getArguments().remove(PENDING_LINK);
                    LinkEventPoster.create(pending).post();
                }
            }

            @Override
            public void onError(LocationSharingException e) {
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                // Wrong credentials are recognised only by this text in the server message and get
                // a short toast; any other error gets a dialog.
                if (e.getErrorMessage() != null && e.getErrorMessage().contains("Invalid username/password")) {
                    Toast.makeText(getContext(), getString(R.string.profile_invalid_credentials), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.alert(getActivity(), getString(R.string.wl_error),
                            e.getErrorMessage() != null ? e.getErrorMessage() : getString(R.string.wl_error_generic)).show();
                }
            }
        });
    }
}
