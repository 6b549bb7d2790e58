/*
 * Runnable that stores a pending intent on service j when built and, on run, switches the
 * notification to state 2. It then builds a downloader from the service's h() data, the package
 * name and the device's android_id, calls a() on it, and hands it with g() to executor d, with n
 * as the callback.
 */
package com.unity3d.plugin.downloader.c;

import android.app.PendingIntent;
import android.content.Context;
import android.provider.Settings;

final class m
  implements Runnable
{
  final j b;
  final Context a;

  m(j service, Context context, PendingIntent pendingIntent)
  {
    b = service;
    a = context;
    // Assigned at construction, before run() is ever executed.
    b.mPendingIntent = pendingIntent;
  }

  @Override
  public final void run()
  {
    j.access$6300(true);

    b.mNotification.a(2);

    String androidId = Settings.Secure.getString(a.getContentResolver(), "android_id");

    String serviceData = b.h();

    com.unity3d.plugin.downloader.d.b downloader = new com.unity3d.plugin.downloader.d.b(a, new com.unity3d.plugin.downloader.d.a_2(serviceData, a.getPackageName(), androidId));

    downloader.a();

    com.unity3d.plugin.downloader.d.d executor = new com.unity3d.plugin.downloader.d.d(a, downloader, b.g());

    executor.a(new n(this, downloader));
  }
}
