/*
 * Holds the text and view-style listeners for a two-button message dialog and builds the dialog in
 * show. Back presses cannot cancel the dialog. Each button passes its own Button view to the
 * matching listener.
 */
package app.sdk.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A message with a cancel and a connect button. */
public class AlertDialogBuilder {
    public final Context context;
    public String message;
    public String cancelText;
    public View.OnClickListener cancelListener;
    public String connectText;
    public View.OnClickListener connectListener;
    /**
     * Null until show runs; dismiss does nothing before then.
     */
    public AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void show() {
        // All fields are read here, so they must be set before show is called.
        dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setNegativeButton(cancelText, click(cancelListener))
                .setPositiveButton(connectText, click(connectListener)).show();
    }

    private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The listener must be non-null. getButton works here because which is the
                // negative or positive button constant.
                listener.onClick(dialog.getButton(which));
            }
        };
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
