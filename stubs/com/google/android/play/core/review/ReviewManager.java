// Stand-in for Play Core's ReviewManager. The store's review service is not on this machine:
// a request gives a new ReviewInfo and a launch completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow launched on " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
