/*
 * Checks application start-up and the shared helpers under Robolectric against the stub backend.
 * First it confirms that the manifest's application object becomes the singleton, with a working
 * API and a promo notification channel. Then time ranges, response checks, colour darkness, money
 * formatting and colour storage are each exercised with concrete inputs. The tests share only the
 * stub address and the stored colour preferences.
 */
package ru.dalnedor.otf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ColorSchemeBottom;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void backend() {
        // Runs once before the class, so the stub backend's address is in place before any request
        // the application makes.
        StubBackend.url();
    }

    @Test
    public void appCreatedFromManifestRunsOnCreateWhole() throws IOException {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getInstance());
        // The API client must already exist without any test setup, which shows it is built in the
        // application's onCreate.
        assertNotNull(App.getApi());
        assertTrue(App.getApi().getAppColor(App.getDefaultPostParams()).execute().body().isSuccess());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the package name plus ".promo", so it stays unique per installed
        // package.
        assertNotNull(notifications.getNotificationChannel(app.getPackageName() + ".promo"));
    }

    @Test
    public void timeRangeTakesUnpaddedTimesAndRunsOverMidnight() {
        // Unpadded hours and minutes are accepted: "9:5" and "9:05" are the same time, and the
        // start is inclusive while "9:4" falls just before it.
        assertTrue(Utils.checkTimeRange("9:5", "18:0", "9:05"));
        assertFalse(Utils.checkTimeRange("9:5", "18:0", "9:4"));
        // The end is exclusive: 18:00 itself is outside 9:05–18:00.
        assertFalse(Utils.checkTimeRange("9:5", "18:0", "18:00"));
        // A start later than the end wraps past midnight, so 23:30 and 1:59 are inside 22:00–2:00
        // and noon is not.
        assertTrue(Utils.checkTimeRange("22:00", "2:0", "23:30"));
        assertTrue(Utils.checkTimeRange("22:00", "2:0", "1:59"));
        assertFalse(Utils.checkTimeRange("22:00", "2:0", "12:00"));
    }

    @Test
    public void responseSuccessNeedsBodyWithSuccess() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An HTTP 500 with an empty body fails the check, and the user sees a dialog.
        assertFalse(Utils.checkResponseSuccess(activity, Response.error(500, ResponseBody.create(null, ""))));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        CommonResult refused = new Gson().fromJson("{\"success\":false,\"errDescription\":\"Отказ\"}", CommonResult.class);
        // A parsed body with success false also fails, and the dialog shows its errDescription as
        // the message.
        assertFalse(Utils.checkResponseSuccess(activity, Response.success(refused)));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Отказ", message.getText().toString());

        refused.success = true;
        assertTrue(Utils.checkResponseSuccess(activity, Response.success(refused)));
    }

    @Test
    public void colorsAndMoney() {
        assertTrue(Utils.isColorDark(Color.parseColor("#2E7D32")));
        assertFalse(Utils.isColorDark(Color.WHITE));

        // Thousands are grouped with a space, a fraction uses a comma, and the ruble sign follows,
        // while a whole amount has no decimals.
        assertEquals("1 250,5 ₽", Utils.formatMoney(1250.5f));
        assertEquals("1 234 567 ₽", Utils.formatMoney(1234567f));
        assertEquals("999", Utils.formatBalance("999"));
        // Balances are grouped the same way but keep the minus sign and carry no currency sign.
        assertEquals("-1 250", Utils.formatBalance("-1250"));
    }

    @Test
    public void badColourKeepsThatKeysColour() {
        Context context = RuntimeEnvironment.getApplication();
        ColorManager.saveColors(context, new Gson().fromJson("{\"primaryColor\":\"#2E7D32\",\"accentColorText\":\"#FFFFFF\"}", ColorSchemeBottom.class));
        // The second save has an unparseable primary colour and an empty accent text colour. Each
        // of those keys keeps its earlier value, while the valid accent colour replaces its own.
        ColorManager.saveColors(context, new Gson().fromJson("{\"primaryColor\":\"green-ish\",\"accentColor\":\"#123456\","
                + "\"accentColorText\":\"\"}", ColorSchemeBottom.class));
        assertEquals(Color.parseColor("#2E7D32"), ColorManager.getPrimaryColor(context));
        assertEquals(Color.parseColor("#123456"), ColorManager.getAccentColor(context));
        assertEquals(Color.WHITE, ColorManager.getAccentTextColor(context));
    }
}
