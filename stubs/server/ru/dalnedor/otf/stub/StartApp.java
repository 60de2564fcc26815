/*
 * The start harness (plays the device's part; not a test, surefire's default includes skip it):
 * starts the stub backend, runs the app in Robolectric from its launcher until the welcome screen
 * is shown and writes a screenshot of it to target/screen.png; its second start does the same for
 * the legacy drawer screen (target/legacy.png).
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package ru.dalnedor.otf.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.WelcomeActivity;
import ru.dalnedor.otf.legacy.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void backend() {
        System.out.println("Stub backend: " + StubBackend.url());
    }

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
        ImageView background = welcome.findViewById(R.id.ivBackground);
        run(() -> background.getDrawable() != null);
        screenshot(welcome, "target/screen.png");
    }

    /**
     * The legacy drawer screen, opened with the launcher's launch extras once the launcher has
     * loaded the configuration.
     * Run: mvn -q test -Dtest=StartApp#legacy -Dsurefire.failIfNoSpecifiedTests=false
     */
    @Test
    public void legacy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(launch());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListFragment menu = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("menuList");
        run(() -> menu.getListAdapter() != null);
        screenshot(main, "target/legacy.png");
    }

    /**
     * Runs the launcher until it opens the next screen, and returns that screen's intent.
     */
    private static Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) throw new AssertionError("The launcher did not open the next screen");
        return next;
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /**
     * Lets the main looper run (its clock moving on) until the condition holds, at most 10 s.
     */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
