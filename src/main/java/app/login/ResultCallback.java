/*
 * The asynchronous result callback; ConfigLoader treats code 0 as success and passes failures on
 * with null data.
 */
package app.login;

public interface ResultCallback<T> {
    void onResult(int code, String msg, T data);
}
