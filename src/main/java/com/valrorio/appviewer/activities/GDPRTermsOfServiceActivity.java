package com.valrorio.appviewer.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.app.AppSettings;
import com.valrorio.appviewer.databinding.GdprLayoutBinding;
import com.valrorio.appviewer.utils.FileDownloader;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.views.ViewUtils;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.util.Strings;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Terms screen shown before the main app; accepting records acceptance for the current white-label
 * config and then opens MainActivity.
 */
public class GDPRTermsOfServiceActivity extends BaseActivity {
    private String termsUrl;
    /**
     * Static so that the static openTermsDocument builds the same local path the download task
     * wrote to.
     */
    private static String termsFileName;

    private void applyStatusBarColor() {
        ViewUtils.setStatusBarColor(this, ContextCompat.getColor(this, MeridianApplication.getStatusBarColorRes()));
    }

    @Override
    public void onBackPressed() {
        // Keep the terms screen in place; send the app to the background instead
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GdprLayoutBinding binding = GdprLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final AppSettings appSettings = MeridianApplication.getAppSettings();
        binding.termsText.setText(getString(R.string.gdpr_data_terms_and_conditions_text));
        binding.dataProtectionText.setText(getString(R.string.gdpr_data_protection_text));
        binding.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gdpr_tos));

        //Link view for Terms of Service
        binding.termsLink.setPaintFlags(binding.termsLink.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        binding.termsLink.setText(getString(R.string.gdpr_view_terms_and_conditions_link));
        binding.termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String terms = appSettings.getWhitelabelConfig().getTermsOfServicePath();
                if (!Strings.isNullOrEmpty(terms)) {
                    termsUrl = Meridian.getShared().getAPIBaseUri() + terms;
                    // The file name is the text after the last '/'. For example, "docs/tos.pdf"
                    // gives "tos.pdf". A path ending in '/' has lastIndexOf + 1 equal to its
                    // length, so the fixed fallback name is used.
                    termsFileName = terms.lastIndexOf('/') + 1 < terms.length() ?
                            terms.substring(terms.lastIndexOf('/') + 1) : "GDPR Terms of Service";
                    new TermsDownloadTask(
                            GDPRTermsOfServiceActivity.this)
                            .execute(termsUrl, termsFileName);
                }
            }
        });

        ViewUtils.tintBackground(binding.acceptButton, ContextCompat.getColor(this, R.color.wl_color_primary));
        binding.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhitelabelPrefsManager.getInstance().acceptTerms(appSettings.getWhitelabelConfig());
                Intent intent = new Intent(GDPRTermsOfServiceActivity.this, MainActivity.class);
                // The launch URI is passed on, so a link that opened this screen still reaches
                // MainActivity after acceptance.
                intent.setData(getIntent().getData());
                startActivity(intent);
                finish();
                MeridianAnalytics.logLifeCycleEvent("terms_accepted", "Terms Accepted");
            }
        });

        applyStatusBarColor();
    }

    /**
     * The activity is held weakly, so a download that outlives the screen does not keep it in
     * memory. Each step re-checks get() for null.
     */
    private static class TermsDownloadTask extends AsyncTask<String, Void, String> {
        private final WeakReference<GDPRTermsOfServiceActivity> activityRef;

        TermsDownloadTask(GDPRTermsOfServiceActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String termsUrl = params[0];
            String termsFileName = params[1];

            if (activityRef!= null) {
                GDPRTermsOfServiceActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                File dir = activity.getFilesDir();
                File f = new File(dir, "termsOfService");
                // mkdir returns false when the folder already exists. Earlier downloads are then
                // deleted, so the folder holds only the latest terms file.
                if (!f.mkdir() && f.listFiles() != null) {
                    for (File file : f.listFiles()) {
                        file.delete();
                    }
                }
                final File documentFile = new File(f, termsFileName);
                try {
                    // After the clear-out, a name clash means a leftover file could not be
                    // deleted. The task gives up instead of opening stale content.
                    if (!documentFile.createNewFile()) {
                        return null;
                    }
                    FileDownloader.download(termsUrl, documentFile, activity);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // Returns the remote URL, not the local path. The online-viewer fallback needs it,
                // and the local file is found again through termsFileName.
                return termsUrl;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String fileUrl) {
            GDPRTermsOfServiceActivity activity = activityRef.get();
            if (!Strings.isNullOrEmpty(fileUrl) && activity != null)
                openTermsDocument(activity.getApplicationContext(), activity, fileUrl);
        }
    }

    private static void openTermsDocument(Context context, Activity activity, String fileUrl) {
        if (context != null && activity != null) {
            // The authority must match a FileProvider entry, and the file must sit under a path
            // that provider shares.
            Uri documentUri = FileProvider.getUriForFile(context,
                    "com.valrorio.appviewer.provider",
                    new File(context.getApplicationContext().getFilesDir() + "/termsOfService/" + termsFileName));
            Intent documentIntent = new Intent(Intent.ACTION_VIEW);
            documentIntent.setDataAndType(documentUri, "application/pdf");
            documentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Without this grant the external viewer cannot read the content URI.
            documentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(documentIntent);
            } catch (ActivityNotFoundException e) {
                // No PDF viewer installed: show the document through the online viewer
                final Intent documentIntentApp = new Intent(context, WebViewActivity.class);
                documentIntentApp.putExtra("URL", "https://docs.google.com/gview?embedded=true&url=" + fileUrl);
                documentIntentApp.putExtra("TITLE", termsFileName);
                activity.startActivity(documentIntentApp);
            }
        }
    }
}
