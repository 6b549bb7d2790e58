/*
 * Receives events from a Task. LoginRequestTask passes itself on a code 18 reply.
 */
package app.sdk.facade;

import android.content.Context;

public interface TaskListener {
    void onEvent(Context context, Task task);
}
