/*
 * Called when the user taps retry in CodecUtil.showRetryDialog.
 */
package app.sdk.core.account.listener;

public interface RetryCallback {
    void onRetry();
}
