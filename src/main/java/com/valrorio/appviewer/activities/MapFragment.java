/*
 * Hosts a map sheet inside a container view and configures it from fragment arguments. The two
 * static factories write a map key, a friend key or a pending destination into a Bundle. onCreate
 * reads them back into fields before onCreateView uses them to build the sheet. The sheet's
 * listeners turn auto-advance back on once it has loaded, request call permission, supply
 * placemark sheets, and post a map-change event each time the map finishes rendering.
 */
package com.valrorio.appviewer.activities;

import android.Manifest;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import app.databinding.Map2Binding;
import com.valrorio.appviewer.events.ChangeMapEvent;

public class MapFragment extends BaseFragment {

    private EditorKey mapKey;
    private Map2Binding binding;
    private String friendKey;
    DirectionsDestination pendingDestination = null;

    public static MapFragment newInstance(EditorKey mapKey, DirectionsDestination dest) {
        MapFragment mapFragment = new MapFragment();
        // A newly created fragment has no arguments, so a fresh Bundle is made in that case. Both
        // the key and the destination are stored under the same names that onCreate reads.
        Bundle args = mapFragment.getArguments();
        if (args == null) args = new Bundle();
        args.putSerializable("meridian.MapKey", mapKey);
        if (dest != null) args.putSerializable("meridian.PendingDestinationKey", dest);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    static MapFragment newFriendInstance(EditorKey mapKey, String friendKey) {
        MapFragment mapFragment = new MapFragment();
        Bundle args = mapFragment.getArguments();
        if (args == null) args = new Bundle();
        // A map key is optional here, but when one is given it must have a parent. A null friend
        // key is rejected with IllegalArgumentException.
        if (mapKey != null) {
            if (mapKey.getParent() == null)
                throw new IllegalArgumentException("MapKey must must have parent.");
            else
                args.putSerializable("meridian.MapKey", mapKey);
        }
        if (friendKey != null)
            args.putSerializable("meridian.FriendKey", friendKey);
        else
            throw new IllegalArgumentException("Friend must not be null");
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mapKey = (EditorKey) getArguments().getSerializable("meridian.MapKey");
            // Either key can be absent depending on which factory built the fragment, and then the
            // field is left null.
            friendKey = (String) getArguments().getSerializable("meridian.FriendKey");
            if (getArguments().getSerializable("meridian.PendingDestinationKey") != null)
                pendingDestination = (DirectionsDestination) getArguments().getSerializable("meridian.PendingDestinationKey");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = Map2Binding.inflate(inflater, container, false);
        FrameLayout root = binding.getRoot();

        MapSheetFragment.Builder builder = new MapSheetFragment.Builder()
                .setMapKey(mapKey)
                .showFriends(true)
                .setMapInfo(MeridianApplication.loadCurrentApp(false).getMapInfo());
        // Auto-advance stays off from the moment the sheet is built until onSheetLoaded switches
        // it back on.
        MeridianApplication.setAutoAdvance(false);
        builder.setMapOptions(MapOptions.getDefaultOptions());
        if (friendKey != null) {
            builder.setFriend(friendKey);
        }
        if (pendingDestination != null) {
            builder.setDestination(pendingDestination);
        }
        final MapSheetFragment mapSheet = builder.build();
        mapSheet.setMapSheetEventListener(new MapSheetFragment.MapSheetEventListener() {
            @Override
            public void onSheetLoaded() {
                MeridianApplication.setAutoAdvance(true);
            }

            @Override
            public boolean onCallPermissionRequested() {
                if( getActivity() != null ) {
                    // The permission result goes to the activity's callback under request code 2.
                    // True is returned whether or not an activity was available to ask.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 2);
                }
                return true;
            }

            @Override
            public Fragment onPlacemarkSheetRequested(String title, EditorKey placemarkKey) {
                return PlacemarkSheetFragment.newInstance(title, placemarkKey);
            }
        });
        mapSheet.setMapEventListener(new MapView.MapEventListener() {
            @Override
            public void onMapLoadStart() {
            }

            @Override
            public void onMapLoadFinish() {
            }

            @Override
            public void onMapLoadFail(Throwable throwable) {
            }

            @Override
            public void onLocationUpdated(MeridianLocation loc) {
            }

            @Override
            public void onOrientationUpdated(MeridianOrientation orientation) {
            }

            @Override
            public void onMapTransformChange(Matrix m) {
            }

            @Override
            public void onMapRenderFinish() {
                try {
                    // The map shown after a render can differ from the one passed in, so the field
                    // is refreshed from the map view before the change event is posted. Any
                    // exception is swallowed, so a failed lookup skips the event.
                    mapKey = mapSheet.getMapView().getMapKey();
                    ChangeMapEvent.create(mapKey).execute();
                } catch (Exception ignored) {}
            }

            @Override
            public void onPlacemarksLoadFinish() {
            }
        });
        // Places the sheet into the fm2_mapview container inside the inflated root, in place of
        // the one a back-stack return or a configuration change restored there.
        getChildFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fm2_mapview, mapSheet)
                .commit();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding holds the view tree, and clearing it stops the fragment keeping that tree
        // after its view is destroyed.
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The maps title is passed to showMessage again on every resume, including returns from
        // the back stack.
        showMessage(getString(R.string.maps));
    }

    @Override
    public ChangeToolbarEvent getChangeToolbarEvent() {
        // While this fragment is shown, the toolbar is requested to be solid and visible.
        return ChangeToolbarEvent.withStyle(ChangeToolbarEvent.ToolbarStyle.SOLID).setVisible(true);
    }
}
