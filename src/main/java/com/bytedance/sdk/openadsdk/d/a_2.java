/*
 * Keeps a map of preloaders keyed by the id that P().a() returns on an ad model built from the
 * "data" object of incoming JSON. The preload entry point creates and stores a preloader at most
 * once per key. The resume entry point calls d() on the stored preloader and, when the context is
 * a video d.b, calls its S(). The unsubscribe entry point removes the entry and reports an
 * "unsubscribed" app_ad_event through b, and c() clears every entry.
 */
package com.bytedance.sdk.openadsdk.d;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.d.h;
import com.bytedance.sdk.openadsdk.utils.ac;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里只放置与AppAd有关的preload相关逻辑
 */
public class a_2 implements c {

  private final b b;
  private final h a;
  /**
   * Keyed by P().a() of the chosen model; the check before each insert keeps at most one preloader
   * per key.
   */
  private final Map<String, com.a.a.a.a.a.c> c = new HashMap<>();

  private a_2(b eventSender, h sourceAd) {
    this.b = eventSender;
    this.a = sourceAd;
  }

  public static a_2 a(b eventSender, h sourceAd) {
    return new a_2(eventSender, sourceAd);
  }

  @Override
  public void c() {
    c.clear();
  }

  @Override
  public void a() {

  }

  @Override
  public void b() {

  }

  /**
   * Parses jsonData into a new model, with a non-empty adId overriding through k(). If there is a
   * source ad and the parsed key is empty or equals the source key, the source ad is returned
   * instead. Example: source key "x" with parsed "x" or "" gives the source ad; parsed "y" gives
   * the new model.
   */
  private h a(JSONObject jsonData, String adId) {
    if(jsonData == null) {
      return null;
    }
    h newAd = new h();
    newAd.b(jsonData);
    if(!TextUtils.isEmpty(adId)) {
      newAd.k(adId);
    }

    if(a == null) {
      return newAd;
    }


    String parsedAdId = newAd.P() != null ? newAd.P().a() : null;
    if(TextUtils.isEmpty(parsedAdId)) {
      return a;
    }
    if(a.P() != null && parsedAdId.equals(a.P().a())) {
      return a;
    }
    return newAd;
  }

  @Override
  public void a(Context context, JSONObject jsonObject, String adId, int zoneType, boolean isPlayable) {
    if (context == null || jsonObject == null) {
      return;
    }
    // parse json data
    JSONObject adJson = jsonObject.optJSONObject("data");
    if (adJson == null) {
      return;
    }

    // preload
    a(context, a(adJson, adId), adJson, zoneType, isPlayable);
  }


  private void a(Context context, h adModel, JSONObject adJson, int zoneType, boolean isPlayable) {
    if (context == null || adModel == null || adModel.P() == null || adJson == null || b == null) {
      return;
    }

    // A stored preloader means this ad is already preloading; returning here keeps it from being
    // replaced and lost from the map.
    com.a.a.a.a.a.c preloader = c.get(adModel.P().a());
    if (preloader != null) {
      return;
    }

    // An empty name from ac.a for this zoneType stops the preload before anything is stored.
    String zoneTypeName = ac.a(zoneType);
    if (TextUtils.isEmpty(zoneTypeName)) {
      return;
    }

    preloader = a(context, adModel, adJson, zoneTypeName, isPlayable);
    // Stored so that later resume and unsubscribe calls with the same key can find it.
    c.put(adModel.P().a(), preloader);
  }


  @Override
  public void a(Context context, JSONObject jsonObject) {
    if (context == null || jsonObject == null) return;

    // parse json data
    JSONObject adJson = jsonObject.optJSONObject("data");
    if (adJson == null) return;

    // new a ad Model
    h adModel = a(adJson, null);
    // resume
    a(context, adModel);
  }

  private void a(Context context, h adModel) {
    if(context == null || adModel == null || adModel.P() == null) {
      return;
    }
    String key = adModel.P().a();
    com.a.a.a.a.a.c preloader = c.get(key);
    // With no stored preloader for the key, d() is skipped but the host's S() below still runs.
    if (preloader != null) {
      preloader.d();
    }

    if (context instanceof com.bytedance.sdk.openadsdk.core.video.d.b) {
      com.bytedance.sdk.openadsdk.core.video.d.b host = (com.bytedance.sdk.openadsdk.core.video.d.b) context;
      host.S();
    }
  }

  @Override
  public void a(JSONObject jsonObject) {
    if(jsonObject == null) {
      return;
    }
    JSONObject data = jsonObject.optJSONObject("data");
    if(data == null) {
      return;
    }
    a(a(data, null), data);
  }

  private void a(h adModel, JSONObject data) {
    if(b == null || adModel == null || adModel.P() == null) {
      return;
    }
    String adId = adModel.P().a();
    // Only keys that were preloaded send the event, and since the entry is removed a repeated call
    // sends nothing.
    if(!c.containsKey(adId)) {
      return;
    }

    // Removed before the event is built, so the entry is gone even if building params throws
    // JSONException.
    c.remove(adId);

    try {
      JSONObject params = new JSONObject();
      params.put("message", "success");
      params.put("status", "unsubscribed");
      params.put("appad", data);
      b.a("app_ad_event", params);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private com.a.a.a.a.a.c a(@NonNull Context context, @NonNull h adModel, @NonNull JSONObject jsonObject, @NonNull String zoneType, boolean isPlayable) {
    // The preloader from d.a gets a(true) before it is returned; the caller puts the result
    // straight into the map.
    com.a.a.a.a.a.c preloader = com.a.a.a.a.a.d.a(context, adModel, zoneType);
    preloader.a(true);
    return preloader;
  }

}
