/*
 * Marker activity type extending SdkBase; SdkFacade.startUpgrade names it as its callback target
 * class.
 */
package app.sdk.facade;

import android.annotation.SuppressLint;

@SuppressLint({"NewApi"})
public class ActivityTarget extends SdkBase {
    public static String tag;
}
