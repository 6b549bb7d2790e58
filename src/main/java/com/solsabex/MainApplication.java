/*
 * Initializes UniSDK with the application object once the multidex application has finished its
 * own onCreate.
 */
package com.solsabex;

import androidx.multidex.MultiDexApplication;

import com.baidu.game.unisdk.UniSDK;

public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate(){
        super.onCreate();
        UniSDK.initApplication(this);
    }
}
