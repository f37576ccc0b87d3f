/*
 * Walks a first-run user through two pager pages, location and then Bluetooth, with a single
 * continue button whose click handler configureButton swaps per page. Handling the location
 * request moves the pager to the Bluetooth page. The Bluetooth step asks for scan permission, plus
 * nearby Wi-Fi devices on Android 13 and up, then openLocationsScreen. That method marks the
 * first-time experience done and either loads a shared location from the launching intent's link
 * or opens ShowLocationsActivity. Request codes 201 and 203 connect the permission calls to
 * onRequestPermissionsResult, and the page dots are built from the adapter count after the pages
 * are filled.
 */
package com.valrorio.appviewer.activities;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.databinding.MobilePrimingBinding;
import app.friends.PrimingItem;
import app.friends.PrimingPagerAdapter;
import app.util.UrlUtils;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.log.WhitelabelLogger;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.util.Strings;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import com.valrorio.appviewer.events.LocationChangeRequest;

import java.util.ArrayList;
import java.util.List;

public class MobilePrimingActivity extends AppCompatActivity {

    private static final WhitelabelLogger LOGGER = WhitelabelLogger.getLogger("MobilePrimingActivity");

    /**
     * Filled once by populatePages before the adapter is built from it.
     */
    private final List pages = new ArrayList<>();
    private MobilePrimingBinding binding;
    private PrimingPagerAdapter adapter;
    /**
     * Sized from the adapter in createPageDots. onPageSelected indexes these dots by page
     * position, so the two must agree with the adapter count.
     */
    private ImageView[] dots;
    private int pageCount;
    /**
     * Created in onCreate and replaced by handleSharingIntent; onDestroy dismisses whichever
     * instance is current.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = MobilePrimingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.mr_loading));

        // Pages must exist before the adapter is created and before createPageDots reads its
        // count.
        populatePages();
        ViewUtils.setBackgroundTint(binding.continueButton, ContextCompat.getColor(this, R.color.wl_color_primary));
        // Binds the location handler for the starting page; other pages are rebound from
        // onPageSelected.
        configureButton(0);

        adapter = new PrimingPagerAdapter(pages);

        binding.pagerIntroduction.setAdapter(adapter);
        binding.pagerIntroduction.setCurrentItem(0);
        binding.pagerIntroduction.setPagingEnabled(false);
        binding.pagerIntroduction.setScrollContainer(false);
        binding.pagerIntroduction.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                configureButton(position);

                // Resets every dot and then highlights the selected one. For example, selecting
                // page 1 of 2 leaves dot 0 unselected and dot 1 selected.
                for (int i = 0; i < pageCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(MobilePrimingActivity.this,
                            R.drawable.non_selected_item_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(MobilePrimingActivity.this,
                        R.drawable.selected_item_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        createPageDots();
        applyWhitelabelStyle();
    }

    /**
     * Returns true only once a location load has started for a sharing link. The callback then
     * dismisses the progress dialog and either finishes on success or shows the error dialog. Each
     * false path first dismisses any progress dialog that is showing.
     */
    private boolean handleSharingIntent(Intent intent) {
        if (intent != null && intent.getData() != null && !Strings.isNullOrEmpty(intent.getDataString())) {
            LocationChangeRequest.LocationLoadCallback locationLoadCallback = new LocationChangeRequest.LocationLoadCallback() {
                @Override
                public void onLoadError() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showLocationsLoadError();
                }

                @Override
                public void onLoadComplete() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    finish();
                }
            };
            Uri data = intent.getData();
            String host = data.getHost();
            String path = data.getPath();

            progressDialog = DialogUtils.createProgressDialog(getWindow().getContext(), getString(R.string.loading_location));
            progressDialog.show();

            // Host and path are joined with no separator. A link with host "meridian" and path
            // "/sharing/x" gives "meridian/sharing/x", which matches.
            if ((host + path).startsWith("meridian/sharing")) {

                // With no user session, no load is attempted and the caller goes on to open the
                // locations list.
                if (MeridianApplication.getUserSession() == null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return false;
                }

                String appId = UrlUtils.extractPathSegment(data.toString(), "locations");

                // If nothing is extracted for "locations", control falls through to the final
                // dismissal and the method returns false.
                if (appId != null) {
                    LocationChangeRequest.create(EditorKey.forApp(appId), locationLoadCallback)
                            .setUri(data)
                            .execute();
                    return true;
                }
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return false;
    }

    /**
     * Only positions 0 and 1 set a listener; any other position keeps the previous one.
     */
    private void configureButton(int position) {
        if (position == 0) {
            binding.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestLocationPermission();
                }
            });
        } else if (position == 1) {
            binding.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestBluetoothPermission();
                }
            });
        }
    }

    /**
     * Below Android 12, or once BLUETOOTH_SCAN is granted, the locations screen opens at once.
     * Otherwise the answer to request 203 leads to openLocationsScreen whatever the user chose.
     */
    private void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PERMISSION_GRANTED) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.NEARBY_WIFI_DEVICES
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_SCAN
                };
            }
            ActivityCompat.requestPermissions(this, permissions, 203);
        } else {
            openLocationsScreen();
        }
    }

    /**
     * The answer to request 201 arrives in onRequestPermissionsResult. An existing grant skips the
     * prompt and animates straight to the Bluetooth page.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    201);
        } else {
            binding.pagerIntroduction.setCurrentItem(1, true);
        }
    }

    private void applyWhitelabelStyle() {
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColor()));
    }

    private void createPageDots() {
        pageCount = adapter.getCount();
        dots = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // These margins are raw pixel values, 6 on the left and right of each dot.
            params.setMargins(6, 0, 6, 0);

            binding.viewPagerCountDots.addView(dots[i], params);
        }

        // Highlights the first dot to match the starting item set in onCreate.
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }

    private void showLocationsLoadError() {
        // The dialog cannot be cancelled, so the user must press OK, which also finishes this
        // activity.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.wl_error))
                .setMessage(getString(R.string.whitelabel_error_loading_locations))
                .setPositiveButton(getString(R.string.mr_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Logs the status as an analytics event, then advances to the Bluetooth page whatever the
     * value.
     */
    private void onLocationSharingChanged(boolean isChecked) {
        AnalyticsEventUtils.logMobilePrimingEvent("location_sharing_status_changed",
                isChecked ? "location_sharing_enabled" : "location_sharing_disabled");

        binding.pagerIntroduction.setCurrentItem(1, true);
    }

    /**
     * The first-run flag is cleared and the button made unclickable before branching. When a
     * sharing load starts, the locations list is not opened from here.
     */
    private void openLocationsScreen() {
        WhitelabelPrefsManager.getSharedInstance().setFirstTimeUserExperience(false);
        binding.continueButton.setClickable(false);
        if (handleSharingIntent(getIntent())) return;
        startActivity(new Intent(this, ShowLocationsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below Android 11 the logged status reflects whether location came back granted, and from
        // Android 11 on it is logged as disabled. Either way the pager moves to the Bluetooth
        // page.
        if (requestCode == 201) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int result = grantResults[0];
                }
                onLocationSharingChanged(false);
            } else {
                onLocationSharingChanged(grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED);
            }
        } else if (requestCode == 202) {
            onLocationSharingChanged(true);
        } else if (requestCode == 203) {
            openLocationsScreen();
        }
    }

    public void populatePages() {
        int[] titles = new int[]{
                R.string.location,
                R.string.bluetooth
        };

        String locationDescription = getResources().getString(R.string.location_permission_description) + " " + getResources().getString(R.string.location_permission_description_always);
        String bluetoothDescription = getResources().getString(R.string.bluetooth_permission_description);

        // On Android 12 and up, both descriptions are replaced by their _12 variants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            locationDescription = getResources().getString(R.string.location_permission_description)
                    + " " + getResources().getString(R.string.location_permission_description_12);

            bluetoothDescription = getResources().getString(R.string.bluetooth_permission_description_12);
        }

        String[] descriptions = new String[] {
                locationDescription,
                bluetoothDescription
        };

        int[] icons = new int[]{
                R.drawable.priming_location,
                R.drawable.priming_bluetooth
        };

        PrimingItem primingItem;

        // Titles, descriptions and icons are paired by index, so the three arrays must keep the
        // same length and order.
        for (int i = 0; i < descriptions.length; i++) {

            primingItem = new PrimingItem();
            primingItem.setIconRes(icons[i]);
            primingItem.setTitle(getResources().getString(titles[i]));
            primingItem.setDescription(descriptions[i]);
            pages.add(primingItem);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back sends the task to the background instead of closing this screen.
        // On the Bluetooth page, back returns to the location page.
        if (binding.pagerIntroduction.getCurrentItem() == 0) {
            moveTaskToBack(true);
        }
        binding.pagerIntroduction.setCurrentItem(0, true);
    }

    @Override
    protected void onDestroy() {
        // Also covers a sharing load that is still pending when the activity is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
