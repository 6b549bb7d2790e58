/*
 * Builds the JSON body for an order request from the order and session fields, which the caller
 * sets after construction and before the request runs; every reply is accepted the same way.
 */
package sdk.core.app.pay.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.google.PayOrder;
import app.request.AppConfigHolder;
import app.request.BaseRequest;
import app.request.Response;

/** Creates the order on the server (395) before the billing flow. */
public class SkuPayRequest extends BaseRequest<Void> {
    public PayOrder order;
    public String sessionId;

    public SkuPayRequest(Context context, AppConfigHolder config, String url) {
        super(context, url, config);
    }

    @Override
    public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
        // Dereferences order directly, so order must be set before params are built or this
        // throws; AccessToken is always sent as an empty string, and SessionId is whatever
        // sessionId holds, null included.
        return new JSONObject().put("AccessToken", "").put("SessionId", sessionId).put("OrderId", order.orderId)
                .put("ProductId", order.productId).put("UserId", order.userId).put("Sku", order.sku)
                .put("Currency", order.currency).put("Price", order.priceMicros).put("ExtraInfo", order.extraInfo);
    }

    @Override
    public boolean onResult(AppConfigHolder config, int resultCode, Response<String, Void> response, JSONObject body) {
        // Returns true for every result code and body, so this class does no checking of the
        // reply.
        return true;
    }
}
