// Stand-in for the downloader's obfuscator, keyed by a salt, the package name and the device id.
package com.unity3d.plugin.downloader.d;

public class a_2 {
    public final String salt;
    public final String packageName;
    public final String deviceId;

    public a_2(String salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
