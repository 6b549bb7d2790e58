/*
 * Exposes the app's custom RECEIVE permission name as a compile-time constant.
 */
package com.solsabex.robbery;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE = "com.solsabex.robbery.permission.xsecurity.RECEIVE";
  }
}
