/*
 * Lets the user set up one trigger subscription from a distance, a cooldown and a message, and
 * start or stop monitoring it through TriggersService. The monitor button always stops the service
 * first. On API 33 and above it then asks for the notification permission when starting without
 * it, and startOrStopMonitoring flips the shared monitoring flag. When starting, the labels shown
 * in the distance and cooldown rows are matched back to fixed numbers and the settings are saved.
 * updateMonitoringUi locks the inputs while monitoring runs.
 */
package app.friends;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.activities.BaseFragment;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.triggers.TriggersService;
import com.valrorio.meridian.util.Strings;

import app.databinding.TriggersBinding;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

public class TriggersFragment extends BaseFragment {
    /**
     * Used as the trigger message when the input is empty; it is public and not final, so other
     * code can change it.
     */
    public static String defaultMessage = "NO_MESSAGE_SPECIFIED!";
    private TriggersBinding binding;
    /**
     * Read once in onCreate and may be null, in which case a toast is shown and the fragment
     * carries on.
     */
    private EditorKey editorKey;

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted));

    /**
     * When granted, monitoring starts as usual. When denied, a dialog explains why and monitoring
     * stays off, because the click handler has already stopped the service.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            startOrStopMonitoring();
        } else {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.triggers_no_notification_title));
                builder.setMessage(getString(R.string.triggers_no_notification_message));
                builder.create().show();
            }
        }
    }

    /**
     * Does not stop the service itself: the monitor button's click stops it beforehand, so the
     * stop branch only clears the flag.
     */
    private void startOrStopMonitoring() {
        if (MeridianApplication.isMonitoringTriggers()) {
            MeridianApplication.setMonitoringTriggers(false);
        } else {
            // Cooldown is chosen by which trigger_cooldown label is shown. Entries 0, 1 and 2 give
            // 30, 300 and 3600, and any other text keeps 43200; for example, the third label gives
            // 3600.
            int cooldown = 43200;
            if (binding.cooldownText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.trigger_cooldown)[0])) {
                cooldown = 30;
            } else if (binding.cooldownText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.trigger_cooldown)[1])) {
                cooldown = 300;
            } else if (binding.cooldownText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.trigger_cooldown)[2])) {
                cooldown = 3600;
            }

            // Distance uses the same matching against trigger_distances: entry 0 gives -40, entry
            // 1 gives -60, and anything else gives -99.
            int distance = -99;
            if (binding.distanceText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.trigger_distances)[0])) {
                distance = -40;
            } else if (binding.distanceText.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.trigger_distances)[1])) {
                distance = -60;
            }

            // Falls back to defaultMessage when the input text is null or empty.
            String message = TriggersFragment.defaultMessage;
            if (binding.messageInput.getText() != null && !Strings.isNullOrEmpty(binding.messageInput.getText().toString())) {
                message = binding.messageInput.getText().toString();
            }

            TriggersService.TriggerSubscription triggerSubscription = new TriggersService.TriggerSubscription(message, cooldown, distance);

            // Passes a mutable list that holds exactly one subscription.
            TriggersService.startMonitoring(requireActivity(), editorKey, new ArrayList(Collections.singletonList(triggerSubscription)));
            MeridianApplication.setMonitoringTriggers(true);
            // Stores the shown label texts and the raw input rather than the numbers, so
            // onCreateView can restore the same labels; an empty input is stored as empty, not as
            // defaultMessage.
            WhitelabelPrefsManager.getSharedInstance().setTriggerSettings(binding.distanceText.getText().toString(), binding.cooldownText.getText().toString(), binding.messageInput.getText().toString());
        }
        // Runs on both branches, so the button text and the enabled inputs always match the flag.
        updateMonitoringUi();
    }

    /**
     * While monitoring runs, the rows and the message are disabled and reset is shown, so the
     * settings of a running subscription cannot be edited.
     */
    private void updateMonitoringUi() {
        if (MeridianApplication.isMonitoringTriggers()) {
            binding.monitorButton.setText(R.string.triggers_stop_monitoring);
            binding.resetButton.setVisibility(View.VISIBLE);
            binding.distanceRow.setEnabled(false);
            binding.cooldownRow.setEnabled(false);
            binding.messageLayout.setEnabled(false);
            binding.messageInput.setEnabled(false);
        } else {
            binding.monitorButton.setText(R.string.triggers_start_monitoring);
            binding.resetButton.setVisibility(View.GONE);
            binding.distanceRow.setEnabled(true);
            binding.cooldownRow.setEnabled(true);
            binding.messageLayout.setEnabled(true);
            binding.messageInput.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editorKey = MeridianApplication.getSelectedEditorKey();
        if (editorKey == null) {
            Toast.makeText(getActivity(), "No EditorKey passed to Fragment!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TriggersBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        showMessage(getString(R.string.section_triggers_title));

        binding.monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any running monitoring before every toggle, so a start always begins from
                // a stopped service and a stop needs no further service call.
                TriggersService.stopMonitoring(requireActivity());

                // The notification permission is requested at runtime only on API 33 and above,
                // and only to start: stopping goes straight on. Older versions go straight on.
                if ((getActivity() != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                    // The permission is requested only when about to start without it, and the
                    // result callback then continues.
                    if (!MeridianApplication.isMonitoringTriggers() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        startOrStopMonitoring();
                    }
                } else {
                    startOrStopMonitoring();
                }
            }
        });

        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TriggersService.resetAllTriggers(requireActivity());
            }
        });

        String triggerMessage = WhitelabelPrefsManager.getSharedInstance().getTriggerMessage();
        // Uses the stored message first; otherwise the default text is formatted with the current
        // app's name, or with a fixed name if no current app can be loaded.
        if (Strings.isNullOrEmpty(triggerMessage)) {
            try {
                triggerMessage = getString(R.string.triggers_default_message, MeridianApplication.requireCurrentApp().getName());
            } catch (Exception ex) {
                triggerMessage = getString(R.string.triggers_default_message, "Indoor Maps");
            }
        }
        binding.messageInput.setText(triggerMessage);

        // Both rows show their stored labels, and each opens a list of the same resource array
        // that startOrStopMonitoring matches against.
        binding.distanceText.setText(WhitelabelPrefsManager.getSharedInstance().getTriggerDistance(getContext()));

        binding.distanceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.createItemDialog(getContext(), getResources().getStringArray(R.array.trigger_distances), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Writes the chosen label text itself; the number is worked out from that
                        // text only when monitoring starts.
                        binding.distanceText.setText(getResources().getStringArray(R.array.trigger_distances)[position]);
                    }
                }).show();
            }
        });

        binding.cooldownText.setText(WhitelabelPrefsManager.getSharedInstance().getTriggerSnooze(getContext()));

        binding.cooldownRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.createItemDialog(getContext(), getResources().getStringArray(R.array.trigger_cooldown), new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        binding.cooldownText.setText(getResources().getStringArray(R.array.trigger_cooldown)[position]);
                    }
                }).show();
            }
        });

        updateMonitoringUi();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view, so code that uses binding must run only while the
        // view exists.
        binding = null;
    }

    @Override
    protected ChangeToolbarEvent getChangeToolbarEvent() {
        return ChangeToolbarEvent.create(ChangeToolbarEvent.ToolbarStyle.SOLID);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tint is applied on each resume, and only while a context is attached.
        if(getContext() != null) {
            ViewUtils.applyTint(binding.monitorButton, ContextCompat.getColor(getContext(), R.color.wl_color_primary_dark));
            ViewUtils.applyTint(binding.resetButton, ContextCompat.getColor(getContext(), R.color.wl_color_primary_dark));
        }
        // Re-reads the shared flag, which other screens can clear; a settings logout, for example,
        // sets it to false.
        updateMonitoringUi();
    }
}
