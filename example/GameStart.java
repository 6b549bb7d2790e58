import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsabex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: Robolectric creates the app from the manifest and starts MainActivity, then
 * this makes the calls the game makes and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("app started", activity.getClass().getName());

        print("review ready before preload", activity.IsReadyReview());
        activity.PreloadReview();
        print("review ready after preload", activity.IsReadyReview());
        activity.ShowReview();
        activity.TestReview();
        print("network status", MainActivity.NetworkStatus(activity));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String job, Object result) {
        System.out.println("[GameStart] " + job + ": " + result);
    }
}
