package app.account.autologin;

import app.sdk.facade.LoadingController;

/** A page that shows the SDK's loading dialog while it waits. */
public abstract class LoginBaseView extends BaseController {

    public LoginBaseView(LoginHost host) {
        super(host);
    }

    /** The spinner carries no text, so resId only names what is loading. */
    public void showLoading(int resId) {
        LoadingController.setLoading(getActivity(), true);
    }

    public void hideLoading() {
        LoadingController.setLoading(getActivity(), false);
    }
}
