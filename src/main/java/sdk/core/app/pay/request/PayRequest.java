/*
 * Takes the parameters SkuPayRequest builds and adds the Play purchase token to them, so this
 * request carries every order field plus the token; construction passes straight to the parent.
 */
package sdk.core.app.pay.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.AppConfigHolder;

/** Has the server verify a Play purchase of the order (397). */
public class PayRequest extends SkuPayRequest {
    public String purchaseToken;

    public PayRequest(Context context, AppConfigHolder config, String url) {
        super(context, config, url);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        return super.buildParams(appConfig).put("PurchaseToken", purchaseToken);
    }
}
