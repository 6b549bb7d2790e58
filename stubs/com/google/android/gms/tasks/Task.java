// Stand-in for Google Play services' Task: a finished task.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    public Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    /**
     * Other exceptions are dropped here, whereas the library throws RuntimeExecutionException.
     */
    public <X extends Throwable> T getResult(Class<X> failure) throws X {
        if (failure.isInstance(exception)) {
            throw failure.cast(exception);
        }
        return result;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
