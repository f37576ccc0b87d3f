/*
 * Lets a user ask for a password reset for an email address, prefilled from the "EMAIL_ADDRESS"
 * intent extra. The send button checks the field, shows a progress dialog, puts a "User-Email"
 * header on the shared Meridian instance and sends a ForgotPasswordRequest. The success and error
 * listeners both dismiss that dialog and set the headers back to null before showing a result
 * dialog. The progressDialog field is shared by the click handler, both listeners and onDestroy.
 * When onStart finds no connection, it waits for the network and then restarts the app through
 * AppRestarter.
 */
package com.valrorio.appviewer.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.databinding.ForgotPasswordBinding;
import app.util.NetworkUtils;
import app.util.ValidationUtils;
import com.android.volley.VolleyError;
import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.requests.ForgotPasswordRequest;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import com.valrorio.appviewer.events.AppRestarter;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Set in onCreate and read later by the click handler, both request listeners and onResume.
     */
    private ForgotPasswordBinding binding;
    /**
     * A new dialog is created for each send, and this field holds the most recent one so the
     * listeners and onDestroy can dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ForgotPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final String email = getIntent().getStringExtra("EMAIL_ADDRESS");

        // A missing or empty extra leaves the field as the layout defines it.
        if (!Strings.isNullOrEmpty(email)) {
            binding.fpEmail.setText(email);
        }

        binding.fpSendButton.setOnClickListener(view -> {

            // An empty or blank field shows an inline error and sends nothing.
            if (binding.fpEmail.getText() == null || Strings.isNullOrEmpty(binding.fpEmail.getText().toString().trim())) {
                binding.fpInputLayoutEmail.setError(getString(R.string.appviewer_email_required));
                return;
            } else if (!Strings.isNullOrEmpty(binding.fpEmail.getText().toString().trim()) && !ValidationUtils.isValidEmail(binding.fpEmail.getText().toString().trim())) {
                final Dialog dialog = DialogUtils.createAlertDialog(view.getContext(), "", getString(R.string.appviewer_invalid_email_error));
                dialog.show();
                return;
            }

            // Clears an inline error left by an earlier blank submission.
            binding.fpInputLayoutEmail.setErrorEnabled(false);

            progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.appviewer_please_wait));
            progressDialog.show();

            // The header takes the untrimmed text while the request gets the trimmed email. The
            // headers sit on the shared Meridian instance until a listener sets them back to null.
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Email", binding.fpEmail.getText().toString());
            Meridian.getShared().setCustomHttpHeaders(headers);

            final ForgotPasswordRequest.Builder forgotPasswordRequestBuilder = new ForgotPasswordRequest.Builder()
                    .setEmail(binding.fpEmail.getText().toString().trim())
                    .setListener(new MeridianRequest.Listener<String>() {
                        @Override
                        public void onResponse(String message) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Reset here and in onError so the email header is not left on the
                            // shared instance after this request ends.
                            Meridian.getShared().setCustomHttpHeaders(null);
                            binding.fpEmail.setText("");

                            // Pressing OK on the success dialog finishes this screen.
                            Dialog dialog = DialogUtils.createConfirmDialog(binding.fpEmail.getContext(), getString(R.string.appviewer_success), message, getString(R.string.mr_ok), new DialogUtils.ConfirmListener() {
                                @Override
                                public void onPositiveButton(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            // A screen closed while the request was pending gets no dialog.
                            if (!ForgotPasswordActivity.this.isFinishing() && !ForgotPasswordActivity.this.isDestroyed()) {
                                dialog.show();
                            }
                        }
                    })
                    .setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Meridian.getShared().setCustomHttpHeaders(null);

                            Dialog dialog;
                            // Volley errors and errors with no message get the generic
                            // reset-failed text, and any other error shows its own message.
                            if ((error instanceof VolleyError) || Strings.isNullOrEmpty(error.getMessage())) {
                                dialog = DialogUtils.createAlertDialog(binding.fpEmail.getContext(), getString(R.string.appviewer_error), getString(R.string.appviewer_error_resetting_password));
                            } else {
                                dialog = DialogUtils.createAlertDialog(binding.fpEmail.getContext(), getString(R.string.appviewer_error), error.getMessage());
                            }

                            if (!ForgotPasswordActivity.this.isFinishing() && !ForgotPasswordActivity.this.isDestroyed()) {
                                dialog.show();
                            }
                        }
                    });
            MeridianRequest request = forgotPasswordRequestBuilder.build();
            request.sendRequest();
        });

        // Without this toolbar, onCreate returns early and the close icon and status bar colour
        // are not set.
        final Toolbar toolbar = findViewById(R.id.fp_toolbar);
        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The close icon is tinted with the primary colour and shown as the home-as-up indicator.
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.mr_ic_action_close);
        if (drawable != null) {
            drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.wl_color_primary), BlendMode.SRC_ATOP));
        }
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColor()));
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the container background to white again each time the screen resumes.
        binding.container.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A receiver is registered only when checkConnectivity reports no connection. The first
        // connected callback unregisters it and restarts the app.
        if (!NetworkUtils.checkConnectivity(this, this)) {
            NetworkUtils.registerReceiver(ForgotPasswordActivity.this, new NetworkUtils.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(boolean isConnected) {
                    if (isConnected) {
                        NetworkUtils.unregisterReceiver(ForgotPasswordActivity.this);
                        AppRestarter.getInstance().restart();
                    }
                }
            });
        }
    }
}
