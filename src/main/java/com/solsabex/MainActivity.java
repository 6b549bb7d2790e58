/*
 * Unity activity that publishes itself through a static field set in onCreate, so static callers
 * can reach it. PreloadReview asks the Play review manager for a ReviewInfo without blocking and
 * caches it. IsReadyReview reports whether the cache is filled, and ShowReview launches the flow
 * with it, so it shows nothing until a request has succeeded. TestReview requests and launches in
 * one step. NetworkStatus is separate and static, returning 0 for unknown or none, 1 for cellular
 * and 2 for wifi.
 */
package com.solsabex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Null until the first onCreate, then the most recently created activity.
     */
    private static MainActivity instance;

    ReviewManager reviewManager = null;
    /**
     * Shared by all review methods; filled only by a successful request callback, so ShowReview
     * depends on an earlier PreloadReview or TestReview.
     */
    ReviewInfo reviewInfo = null;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void PreloadReview()
    {
        // Each call creates a fresh manager and replaces the field, while an older reviewInfo
        // stays until the new request succeeds.
        reviewManager = ReviewManagerFactory.create(getApplicationContext());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful())
            {
                // Set only on success; a failed request keeps whatever value was cached before.
                reviewInfo = task.getResult();
            }
            else
            {
                Log.d("MainActivity", "Review Preload" + task.getException().toString());
            }
        });
    }

    public boolean IsReadyReview()
    {
        // The request completes asynchronously, so this is still false right after PreloadReview
        // returns.
        return reviewInfo != null;
    }

    public void ShowReview()
    {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs whether or not the launch task succeeded, since the listener never
                    // checks the task.
                    Log.d("MainActivity", "Review complete");
                }
            });
        }
        else
        {
            Log.d("MainActivity", "Review reviewInfo is null");
        }
    }

    public void TestReview()
    {
        // Does not use any cached info; it always makes a new request and launches the flow as
        // soon as it completes.
        reviewManager = ReviewManagerFactory.create(getApplicationContext());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful())
            {
                reviewInfo = task.getResult();
                if (reviewInfo != null) {
                    // Inside the lambda, this is the activity, which launchReviewFlow needs as its
                    // host.
                    Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("MainActivity", "Review complete");
                        }
                    });
                }
                else
                {
                    Log.d("MainActivity", "Review reviewInfo is null");
                }
            }
            else
            {
                Log.d("MainActivity", "Review Preload" + task.getException().toString());
            }
        });
    }

    /**
     * Before API 23 any available non-wifi network counts as 1. From 23 on only wifi or cellular
     * transports are recognised, so other transports stay 0.
     */
    public static int NetworkStatus(Context context) {
        int state = 0; //unknown
        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable())
                {
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        state = 2; //wifi
                    } else
                    {
                        state = 1; //cellular
                    }
                }
            }
            else
            {
                Network nw = cm.getActiveNetwork();
                if (nw != null)
                {
                    NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                    // Wifi is checked first, so a network reporting both transports gives 2.
                    if (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        state = 2; //wifi
                    } else if (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        state = 1; //cellular
                    }
                }
            }
        }
        return state;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
}
