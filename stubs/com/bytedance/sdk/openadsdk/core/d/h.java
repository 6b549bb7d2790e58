// Stand-in for the ad SDK's ad model: its id comes from the "ad_id" of the ad's JSON or from k.
package com.bytedance.sdk.openadsdk.core.d;

import org.json.JSONObject;

public class h {
    private String id;

    public void b(JSONObject json) {
        id = json.optString("ad_id", null);
    }

    public void k(String adId) {
        id = adId;
    }

    /** The ad's identity, or null when it has no id. */
    public Identity P() {
        return id == null ? null : new Identity(id);
    }

    public static class Identity {
        private final String id;

        Identity(String id) {
            this.id = id;
        }

        public String a() {
            return id;
        }
    }
}
