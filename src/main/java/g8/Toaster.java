package g8;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Surfaces a PAX utility error as a short toast over the running application; callers may be on
 * any thread, so the toast is posted to the main looper.
 */
public final class Toaster {
    private Toaster() {
    }

    public static void show(String text) {
        Application app = ActivityThread.currentApplication();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }
}
