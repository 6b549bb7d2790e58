package app.account.autologin;

import android.os.Handler;
import android.os.Looper;

/**
 * Animates the dots after "logging in" while the auto-login waits. Each step runs on the main
 * looper, whichever thread starts it.
 */
public class AutoLoginWorker implements Runnable {
    private static final int STEPS = 30;

    public final AutoLoginController controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;

    public AutoLoginWorker(AutoLoginController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (step >= STEPS || controller.getActivity().isFinishing()
                        || controller.host.current != controller) {
                    return;
                }
                step++;
                controller.loggingPointText.setText("...".substring(0, step % 4));
                handler.postDelayed(this, 400);
            }
        });
    }
}
