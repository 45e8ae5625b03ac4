/*
 * Sets the REST and socket URLs to local ports before the first activity is built. It then loops:
 * build the activity from the current intent, let it run, print its texts and save screenshots,
 * and take the intent it started. The ports come from the sp.restPort and sp.socketPort
 * properties, 18080 and 18081 by default. The finally block stops the backend even when a screen
 * throws.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import com.pelvenor.sp.MyApplication;
import com.pelvenor.sp.data.network.RestClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: Robolectric stands in for the Android device. Starts the backend replacement,
 * launches the launcher activity that the manifest names, lets it run, prints what each screen
 * shows and saves a screenshot of it under target/; follows the screens the app opens by itself.
 * Run with the README's start command (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        int restPort = Integer.getInteger("sp.restPort", 18080);
        int socketPort = Integer.getInteger("sp.socketPort", 18081);
        Backend backend = Backend.start(restPort, socketPort);
        RestClient.BASE_URL = "http://localhost:" + restPort + "/";
        MyApplication.SOCKET_URL = "http://localhost:" + socketPort;
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop ends when a screen starts nothing or after the screens limit; with the
            // default 4, screens 1 to 4 are shown.
            for (int screen = 1; intent != null && screen <= Integer.getInteger("screens", 4); screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Each round moves the main looper's clock on by one second and then sleeps 300 ms
                // of real time, so work on other threads, such as network replies, can post back;
                // ten rounds give about 10 s of app time and 3 s of wall time.
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(300);
                }
                show(screen, activity);
                // getNextStartedActivity returns null when this screen started nothing, which ends
                // the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("=== Screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog even after it closes, so isShowing decides whether
        // this screen has one; if it does, the activity and the dialog are saved as two files.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            printTexts(dialog.getWindow().getDecorView());
            root = dialog.getWindow().getDecorView();
            save(activity.getWindow().getDecorView(), "target/screen-" + screen + ".png");
            save(root, "target/screen-" + screen + "-dialog.png");
        } else {
            save(root, "target/screen-" + screen + ".png");
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree; a TextView's hint is printed, in
        // brackets, only when the view has no text.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(text);
            else if (hint != null && hint.length() > 0) System.out.println("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, String path) throws Exception {
        // A view that is not laid out has zero size, and Bitmap.createBitmap throws for a zero
        // width or height, so such a view is not saved.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file.getAbsolutePath() + ")");
    }
}
