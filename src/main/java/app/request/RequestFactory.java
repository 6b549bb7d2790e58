/*
 * Wraps a list of PayEvent objects into one anonymous BaseRequest posted to ConfigHolder.unionUrl
 * as {"Events":[{"Id":…,"Data":…},…]}. The reply has no data, and onResult returns true whatever
 * the result code.
 */
package app.request;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.event.PayEvent;

/** Builds the upload request of SDK events; its action code is the first event's id. */
public class RequestFactory {

    /**
     * The list must hold at least one event, because events.get(0) throws on an empty list. The
     * list is read again when the body is built, so later changes to it show up in the request.
     */
    public static BaseRequest<Void> create(Context context, final List<PayEvent> events) {
        BaseRequest<Void> request = new BaseRequest<Void>(context, ConfigHolder.unionUrl,
                AppConfigHolder.ConfigBuilder.instance) {
            @Override
            public JSONObject buildParams(AppConfigHolder appConfig) throws JSONException {
                JSONArray list = new JSONArray();
                for (PayEvent event : events) {
                    list.put(new JSONObject().put("Id", event.id).put("Data", event.data));
                }
                return new JSONObject().put("Events", list);
            }

            @Override
            public boolean onResult(AppConfigHolder config, int resultCode, Response<String, Void> response, JSONObject body) {
                return true;
            }
        };
        // The cast keeps only the low 16 bits of the id, so an id of 65537 gives action code 1.
        request.actionCode = (short) events.get(0).id;
        request.setEncryptType(1);
        return request;
    }
}
