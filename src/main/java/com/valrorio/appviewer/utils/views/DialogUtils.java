/*
 * Builds progress, one-button, confirm-or-cancel and option-list dialogs from AppCompat's
 * AlertDialog.Builder or the platform ProgressDialog. Every public entry point is either one of
 * four builders or an alias that forwards to one, so a change to a builder reaches all of its
 * aliases. The three listener interfaces are the callbacks these builders accept, each receiving
 * the dialog, the button or the picked index.
 */
package com.valrorio.appviewer.utils.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's dialogs. None is shown here: callers call show(). The files call these under
 * several names (create.., show.., short forms); each name below hands on to one builder.
 */
public final class DialogUtils {

    public interface ConfirmListener {
        void onPositiveButton(DialogInterface dialog, int which);
    }

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    private DialogUtils() {}

    /** An indeterminate, non-cancelable progress dialog with a message. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // Non-cancelable means neither the back button nor a tap outside closes it, so the caller
        // must dismiss it when the work ends.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }

    public static ProgressDialog createLoadingDialog(Context context, String message) {
        return createProgressDialog(context, message);
    }

    public static ProgressDialog progress(Context context, String message) {
        return createProgressDialog(context, message);
    }

    /** A title, a message and an OK button that closes it. */
    public static Dialog createAlertDialog(Context context, String title, String message) {
        // Passes a null listener, so the OK button only dismisses; the label is the platform's
        // localised OK string.
        return createDialog(context, title, message, context.getString(android.R.string.ok), null);
    }

    public static Dialog showAlertDialog(Context context, String title, String message) {
        return createAlertDialog(context, title, message);
    }

    public static Dialog createErrorDialog(Context context, String title, String message) {
        return createAlertDialog(context, title, message);
    }

    public static Dialog alert(Context context, String title, String message) {
        return createAlertDialog(context, title, message);
    }

    /** One button with the given text; the dialog closes after the listener, if any, runs. */
    public static Dialog createDialog(Context context, String title, String message, String button, DialogClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> {
                    // The listener is optional only in this builder; the confirm and item builders
                    // call theirs without a check.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Runs after the listener, so the listener still sees the dialog open.
                    dialog.dismiss();
                })
                .create();
    }

    /** A positive button with the given text and a cancel button. */
    public static Dialog createConfirmDialog(Context context, String title, String message, String positive, ConfirmListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener::onPositiveButton)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public static Dialog confirm(Context context, String title, String message, String positive, ConfirmListener listener) {
        return createConfirmDialog(context, title, message, positive, listener);
    }

    /** A list of options; picking one reports its index. */
    public static Dialog createItemDialog(Context context, String[] items, ItemSelectListener listener) {
        return new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> listener.onItemSelected(which))
                .create();
    }

    public static Dialog options(Context context, String[] items, ItemSelectListener listener) {
        return createItemDialog(context, items, listener);
    }
}
