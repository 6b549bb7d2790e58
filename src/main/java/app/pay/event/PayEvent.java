/*
 * An event with a fixed id and a JSON data object. withResult adds Status as the PayStatus name,
 * plus Msg and OrderId, and returns the same event for chaining.
 */
package app.pay.event;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.google.PayStatus;

/** One SDK event: 54 a crash report, 57 a pay outcome. */
public class PayEvent {
    public final int id;
    public JSONObject data = new JSONObject();

    private PayEvent(int id) {
        this.id = id;
    }

    public static PayEvent create(int id) {
        return new PayEvent(id);
    }

    public PayEvent withResult(PayStatus status, String msg, String orderId) {
        try {
            data.put("Status", status.name()).put("Msg", msg).put("OrderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
