// Stand-in for the expansion-file downloader's download service: the members its licence-check
// step m uses, and what the licence callback n records on it.
package com.unity3d.plugin.downloader.c;

import android.app.PendingIntent;

import com.unity3d.plugin.downloader.d.b;

public class j {
    static boolean running;

    public PendingIntent mPendingIntent;
    public final Notification mNotification = new Notification();
    /** The licence answer n recorded, -1 until one comes. */
    public int mLicenseResponse = -1;
    public b mPolicy;
    private final String salt;

    public j(String salt) {
        this.salt = salt;
    }

    static void access$6300(boolean isRunning) {
        running = isRunning;
    }

    /** The salt the licence policy is obfuscated with. */
    public String h() {
        return salt;
    }

    /** The app's licence public key: none is held here. */
    public String g() {
        return "";
    }

    public static class Notification {
        public int state;

        public void a(int newState) {
            state = newState;
        }
    }
}
