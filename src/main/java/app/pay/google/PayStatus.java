/*
 * Pay outcomes; PayEvent.withResult sends the constant's name, such as "cancel".
 */
package app.pay.google;

public enum PayStatus {
    success, fail, cancel
}
