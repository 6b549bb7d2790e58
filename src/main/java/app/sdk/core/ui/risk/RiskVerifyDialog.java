package app.sdk.core.ui.risk;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks the user to pass the server's risk check, whose picture is at imageUrl. The picture is not
 * fetched: the dialog names its address.
 */
public class RiskVerifyDialog {
    public final Activity activity;
    public String imageUrl;
    public Listener callback;

    public interface Listener {
    }

    public RiskVerifyDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity).setMessage(imageUrl).show();
    }
}
