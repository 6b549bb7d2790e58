package app.ui;

import android.app.Dialog;
import android.content.Context;

/** A full-screen dialog that shows a LoadingView. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int style) {
        super(context, style);
    }
}
