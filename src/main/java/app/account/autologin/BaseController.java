/*
 * Base of each SDK page a LoginHost shows. The host calls createView, setupLoginOptions and
 * onViewAttached, sets the view, then calls onPageShown, and forwards back and activity results to
 * the current page. Every context getter returns the host's activity. notifyResult casts that
 * activity to SdkBase, so pages must be hosted in one.
 */
package app.account.autologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.crash.BdpUtils;
import app.sdk.facade.SdkBase;

/** One page of the SDK, shown by a LoginHost. */
public abstract class BaseController {
    public final LoginHost host;

    public BaseController(LoginHost host) {
        this.host = host;
    }

    public Activity getActivity() {
        return host.activity;
    }

    public Context getContext() {
        return host.activity;
    }

    public Context getHostContext() {
        return host.activity;
    }

    public abstract View createView(Activity activity);

    public void onViewAttached(Activity activity, View view) {
    }

    public void setupLoginOptions(Activity activity, View view) {
    }

    public void onPageShown(boolean show, Bundle args) {
    }

    /** By default back cancels the login. */
    public boolean onBackPressed() {
        // Reports code -1002 with the cancel text, then returns false, so LoginHost.onBackPressed
        // tells its caller that back was not handled.
        notifyResult(-1002, BdpUtils.getString(getContext(), "bdp_passport_login_cancel"), null);
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Ends the page's activity with this result for its caller. */
    public void notifyResult(int code, String msg, Object data) {
        ((SdkBase) host.activity).notifyResult(code, msg, data);
    }
}
