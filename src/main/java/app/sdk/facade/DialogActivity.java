/*
 * Reads an ErrorDialogInfo from the intent and shows its content with one or two buttons. Every
 * way out of the dialog passes through the dismiss listener, which reports the cancel code with
 * the content as the message, then finishes the activity through notifyResult.
 */
package app.sdk.facade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.request.BaseRequest;
import app.request.ErrorDialogInfo;

/**
 * Shows the error dialog a server reply asked for. A button with a URL opens it; closing the
 * dialog reports -5001.
 */
public class DialogActivity extends SdkBase {

    @Override
    protected void showFirstPage() {
        // The starter must put an ErrorDialogInfo under this key, because info is used without a
        // null check.
        final ErrorDialogInfo info = (ErrorDialogInfo) getIntent().getSerializableExtra("bundle_key_error_msg");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(info.content)
                .setPositiveButton(info.btnOneMsg, open(info.btnOneUrl));
        // The second button is added only when btnTwoMsg has text. The positive button is set
        // without this check.
        if (!TextUtils.isEmpty(info.btnTwoMsg)) {
            builder.setNegativeButton(info.btnTwoMsg, open(info.btnTwoUrl));
        }
        AlertDialog dialog = builder.create();
        // An AlertDialog button also closes the dialog, so a tap opens its URL and then still
        // reports the cancel code here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyResult(BaseRequest.ERROR_CODE_USER_CANCEL_DIALOG, info.content, null);
            }
        });
        dialog.show();
    }

    private DialogInterface.OnClickListener open(final String url) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // With an empty or null URL, the button only closes the dialog.
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        };
    }
}
