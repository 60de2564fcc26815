/*
 * Shows modal AlertDialogs: a plain message, an error with the error title given as text or as a
 * throwable, and a non-cancellable error whose OK closes the calling activity. Each builds and
 * shows a fresh dialog on the given context.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import ru.dalnedor.otf.R;

public class MessageManager {

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Ошибка")
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

    public static void showErrorDialog(Context context, Throwable t) {
        // The dialog text is the throwable's localized message.
        showErrorDialog(context, t.getLocalizedMessage());
    }

    /**
     * Shows the error; OK closes the screen.
     */
    public static void showCloseErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Ошибка")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // With a context that is not an Activity, OK only closes the dialog.
                    if (context instanceof Activity) ((Activity) context).finish();
                })
                .show();
    }
}
