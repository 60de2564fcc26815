/*
 * Drives the app's main screens under Robolectric against the local server that StubBackend
 * starts. The launcher runs first so its configuration is in place. Then MainBottomActivity is
 * built, and its fragment container, list rows, badge, dialogs and WebView URLs are checked.
 * Network answers arrive on other threads, so every wait goes through TestUtil.waitFor. It idles
 * the main looper and returns without failing when time runs out, which leaves the next assertion
 * to fail. The menu, regions and basket sit behind static calls on Repository and App, so tests
 * reset the parts they depend on. StubBackend.lastBody shows what the app last sent on a path.
 */
package ru.dalnedor.otf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Written with spaces, brackets and en dashes; ordersAreAskedWithThePlainPhoneOnly expects the
     * request to carry only the plus and the digits, "+79001234567".
     */
    private static final String PHONE = "+7 (900) 123–45–67";

    @BeforeClass
    public static void backend() {
        // Starts the shared server on the first call and reuses it on later calls, then sets the
        // otf.backend.url property and the WebServiceApp base URL before any test builds an
        // activity.
        StubBackend.url();
    }

    /** Runs the launcher until it has stored the configuration; returns its Welcome intent. */
    private static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the splash has not finished within the waitFor limit, the wait simply ends and the
        // next line may return null, so callers then fail on a null intent.
        TestUtil.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static MainBottomActivity main() {
        return Robolectric.buildActivity(MainBottomActivity.class).setup().get();
    }

    private static Fragment shown(MainBottomActivity activity) {
        // Idling first lets pending fragment transactions and posted tasks run; without it the
        // container could still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void user(String phone) {
        // Only the phone is set, and other UserResponse fields keep Gson's defaults. The phone is
        // pasted into the JSON text as is, so it must contain no double quote or backslash.
        Settings.setUser(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"phone\":\"" + phone + "\"}", UserResponse.class));
    }

    @Test
    public void nextOpensMainAsNewTaskWithTheExtras() {
        // The intent the launcher built for Welcome, plus an extra "push" that is checked again on
        // the intent Welcome starts.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start().putExtra("push", "1")).setup().get();
        welcome.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("push"));
        // Masking keeps just these two bits, so equality means both are set while any other flags
        // are allowed.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
    }

    @Test
    public void catalogShowsTheMenuAndTappedProductsCountOnTheBadge() throws IOException {
        start();
        // Clearing the menu and the basket means the catalog starts with no menu left from an
        // earlier test and the badge counts only this test's taps.
        Repository.setMenuItems(null);
        App.getBasket().clear();
        MainBottomActivity activity = main();
        CatalogFragment catalog = (CatalogFragment) shown(activity);
        // The list adapter is set only once the menu has arrived from the server; until then
        // getListAdapter is null.
        TestUtil.waitFor(() -> catalog.getListAdapter() != null);

        List<String> expected = new ArrayList<>();
        // Reads the same stubs/data.json the server serves, relative to the working directory, and
        // flattens it: each category name, then its product names, the order the list is expected
        // to show.
        for (JsonElement c : new Gson().fromJson(new FileReader("stubs/data.json"), JsonObject.class).getAsJsonArray("categories")) {
            expected.add(c.getAsJsonObject().get("name").getAsString());
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("productItemList")) expected.add(p.getAsJsonObject().get("name").getAsString());
        }
        ListView list = catalog.getListView();
        // Rows: each category name, then its products as "name — price".
        List<String> rows = new ArrayList<>();
        // split keeps the text before the first " — ", so "name — price" gives "name" and a
        // category row without the separator is kept whole.
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString().split(" — ")[0]);
        assertEquals(expected, rows);

        // Row 0 is the first category name in the expected list; after taps on rows 0, 1 and 2 the
        // badge is expected to read 2.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvBadgeCount)).getText().toString());
    }

    @Test
    public void firstCatalogAppliesTheLaunchOverride() {
        start();
        Repository.setMenuItems(null);
        App.getBasket().clear();
        // The override is a JSON array in an extra: product 101 gets minimalCount 3, and the
        // basket row made by the tap on row 1 is expected to carry that 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainBottomActivity.class)
                .putExtra("productItemsOverride", "[{\"id\":101,\"minimalCount\":3}]");
        CatalogFragment catalog = (CatalogFragment) shown(Robolectric.buildActivity(MainBottomActivity.class, intent).setup().get());
        TestUtil.waitFor(() -> catalog.getListAdapter() != null);
        catalog.getListView().performItemClick(null, 1, 1);
        assertEquals(3, App.getBasket().getListGoods().get(0).getProductItem().getMinimalCount());
    }

    @Test
    public void tabsAndChildResultsOpenTheirScreens() {
        start();
        MainBottomActivity activity = main();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Parallel arrays: tab i must show screens[i]. The catalog comes last, so the loop ends on
        // the screen the activity opens with.
        int[] tabs = {R.id.navigation_basket, R.id.navigation_profile, R.id.navigation_about, R.id.navigation_catalog};
        Class<?>[] screens = {BasketFragment.class, ProfileFragment.class, AboutWebViewFragment.class, CatalogFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            Fragment fragment = shown(activity);
            assertEquals(screens[i], fragment.getClass());
            if (fragment instanceof AboutWebViewFragment) {
                // StubBackend prefixes its own URL to the about page link in the navigation menu,
                // so the WebView is expected to load that full address.
                assertEquals(StubBackend.url() + "about.html", shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
            }
        }

        Intent child = new Intent(activity, WebViewActivity.class);
        // Basket goes first: the catalog is showing after the loop, so switching to the basket
        // proves the result took effect, and the catalog result then switches back.
        for (int result : new int[]{MainBottomActivity.RESULT_GO_TO_BASKET, MainBottomActivity.RESULT_GO_TO_CATALOG}) {
            // Robolectric's receiveResult answers a request that was started with this same
            // intent, so startActivityForResult must come before it on each pass.
            activity.startActivityForResult(child, App.CODE_ACTIVITY_BLANK_ORDER);
            shadowOf(activity).receiveResult(child, result, null);
            assertEquals(result == MainBottomActivity.RESULT_GO_TO_BASKET ? BasketFragment.class : CatalogFragment.class, shown(activity).getClass());
        }
    }

    @Test
    public void webPageShowsTheLinkUnderTheName() {
        // zones.html is one of the HTML pages the server answers from the data file's pages.
        String link = StubBackend.url() + "zones.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("name", "Зоны").putExtra("link", link);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Зоны", activity.getTitle().toString());
        // The WebView is expected to be the second child of the layout root under
        // android.R.id.content; a layout that moves it breaks this cast.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    /**
     * Stores opening and closing times as "H:00" strings through StorageSettingAppManager, which
     * the next main() is expected to read.
     */
    private static void workHours(String from, String to) {
        Map<String, String> hours = new HashMap<>();
        hours.put("workTimeFrom", from);
        hours.put("workTimeTo", to);
        StorageSettingAppManager.saveSettings(hours);
    }

    @Test
    public void closedShopNoticeOnlyOutsideWorkHours() {
        start();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // With h the current hour, the window is h−1 to h+1: at 14 h it is 13:00–15:00, so the
        // shop is open and no dialog is expected. Modulo 24 keeps hours in 0–23, so at 23 h the
        // window is 22:00–0:00, across midnight.
        workHours((hour + 23) % 24 + ":00", (hour + 1) % 24 + ":00");
        main();
        // Robolectric resets ShadowDialog between tests, so null means this first main() showed no
        // dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // The window h+1 to h+2 (for example 15:00–16:00 at 14 h) excludes the current time. The
        // notice must therefore appear, must not be cancelable and must show the app's own
        // work-time message.
        workHours((hour + 1) % 24 + ":00", (hour + 2) % 24 + ":00");
        main();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals(StorageSettingAppManager.getWorkTimeMessage(notice.getContext()).toString(),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void ordersAreAskedWithThePlainPhoneOnly() {
        start();
        // Clearing the regions lets their reload mark when the main screen's startup requests have
        // come back.
        Repository.setRegions(null);
        String before = StubBackend.lastBody("getPurchasesItems");
        user("");
        main();
        TestUtil.waitFor(() -> !Repository.getRegions().isEmpty());
        // With an empty phone, no orders request is expected, so lastBody must still be the very
        // same object as before.
        assertSame(before, StubBackend.lastBody("getPurchasesItems"));

        user(PHONE);
        main();
        // The server stores a new String for each request, so reference inequality detects a new
        // request even if its body is identical.
        TestUtil.waitFor(() -> StubBackend.lastBody("getPurchasesItems") != before);
        assertTrue(StubBackend.lastBody("getPurchasesItems").contains("\"+79001234567\""));
    }

    @Test
    public void failedOrdersRequestShowsAnErrorDialog() {
        start();
        workHours("", "");
        main();
        // The first main screen loads the menu while the network is still up.
        TestUtil.waitFor(() -> !Repository.getMenuItems().isEmpty());
        user(PHONE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing all networks and the active network info makes the device look offline to the
        // second main screen.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        main();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // getShownDialogs counts every dialog shown in this test, so exactly one means the first
        // start showed none and the offline start showed one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
