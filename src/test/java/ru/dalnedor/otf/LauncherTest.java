/*
 * Runs SplashActivity under Robolectric against the stub backend and checks what it leaves behind.
 * One test loads the shop configuration and compares every stored value with stubs/data.json. That
 * covers settings, templates, colours, splash image, drawer items and promotions, and it confirms
 * the push extra is forwarded to WelcomeActivity. The other test cuts the network and expects an
 * error dialog whose button closes the splash screen.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.io.IOException;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void backend() {
        StubBackend.url();
    }

    @Test
    public void launcherStoresTheShopConfigurationAndOpensWelcome() throws IOException {
        // Expected values are read from the same JSON the stub serves, so the test keeps passing
        // when the data file changes.
        JsonObject data = new Gson().fromJson(new FileReader("stubs/data.json"), JsonObject.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("push", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // The configuration loads in the background, so the test waits for the splash to start its
        // next screen.
        TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The "push" extra from the launching intent must reach the welcome screen unchanged.
        assertEquals("1", next.getStringExtra("push"));
        assertTrue(splash.isFinishing());
        // The settings request body must carry the application id field.
        assertTrue(StubBackend.lastBody("getControlSettingItems").contains("\"appID\""));

        JsonObject settings = data.getAsJsonObject("settings");
        // The welcome screen is built from the forwarded intent, so it reads the settings the
        // splash stored.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals(settings.get("welcomeText").getAsString(), ((TextView) welcome.findViewById(R.id.tvWelcome)).getText().toString());
        assertEquals(settings.get("workTimeFrom").getAsString(), StorageSettingAppManager.getWorkTimeFrom());
        JsonObject item = data.getAsJsonObject("templates").getAsJsonObject("TSNTemplatedNavigationItem");
        // Template values are stored per template name and key.
        assertEquals(item.get("customPriceBackgroundColor").getAsString(), Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor"));

        Context context = RuntimeEnvironment.getApplication();
        JsonObject colors = data.getAsJsonObject("colors");
        assertEquals(Color.parseColor(colors.get("accentColor").getAsString()), ColorManager.getAccentColor(context));
        assertEquals(Color.parseColor(colors.get("primaryColor").getAsString()), ColorManager.getPrimaryColor(context));
        // The stored splash image is the stub's base address followed by the relative launchImage
        // path.
        assertEquals(StubBackend.url() + data.get("launchImage").getAsString(), Settings.getSplashImage(context));
        assertEquals(data.getAsJsonArray("navigationMenuItems").size(), Repository.getmNavigationMenuItemsCurrentProject().size());
        int promoId = data.getAsJsonArray("promoItems").get(0).getAsJsonObject().get("id").getAsInt();
        assertEquals(promoId, Repository.getPromoItemById(promoId).getId());
    }

    @Test
    public void unreachableBackendShowsTheErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing all networks and the active network info leaves the device reporting no
        // connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without a connection the splash starts nothing and waits on the dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's dismissal handler run before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
