package app.account.autologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Shows the SDK's pages in an activity, one at a time, and forwards back and results to it. */
public class LoginHost {
    public final Activity activity;
    public BaseController current;

    public LoginHost(Activity activity) {
        this.activity = activity;
    }

    public void openPage(BaseController page, Bundle args) {
        View view = page.createView(activity);
        page.setupLoginOptions(activity, view);
        page.onViewAttached(activity, view);
        activity.setContentView(view);
        current = page;
        page.onPageShown(true, args);
    }

    /** True when the page has dealt with back. */
    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
