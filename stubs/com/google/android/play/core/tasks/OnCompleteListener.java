// Stand-in for Play Core's task listener (the store's review service is not on this machine).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
