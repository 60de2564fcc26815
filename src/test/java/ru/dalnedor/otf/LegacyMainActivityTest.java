/*
 * Exercises the legacy drawer screen, MainActivity, under Robolectric against the stub backend.
 * Before each test the launcher runs to completion, so the configuration the drawer is built from
 * is stored. open() then taps drawer rows by controller name and returns the fragment a screen
 * shows under its tag. The tests cover the drawer screens and the activities they start, the
 * toolbar basket widget and its round trip through BasketActivity, and the IBasket counting and
 * removal rules.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.legacy.BasketActivity;
import ru.dalnedor.otf.legacy.ConstructorActivity;
import ru.dalnedor.otf.legacy.MainActivity;
import ru.dalnedor.otf.legacy.fragment.MenuCategoriesListFragment;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy drawer screen on the stub backend (stubs/data.json: 7 drawer items, Борщ 101 = 250,
 * 2 promotions, bonus 501, constructor 1 with 601 and 602, call number +74232000000).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainActivityTest {

    private MainActivity activity;

    @BeforeClass
    public static void backend() {
        StubBackend.url();
    }

    /** Loads the configuration through the launcher, as the app does, then opens the legacy screen. */
    @Before
    public void start() {
        // The basket is a shared singleton, so each test starts empty and with no district.
        App.getBasket().clear();
        App.getBasket().setRegion(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the real splash stores settings, colours and drawer items, just as a launch
        // would.
        TestUtil.waitFor(splash::isFinishing);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView drawer() {
        return activity.findViewById(R.id.left_drawer);
    }

    /** Taps the drawer row of that screen and returns the fragment it shows under the tag. */
    private ListFragment open(String controller, String tag) {
        ListView list = drawer();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Drawer row i is matched to navigation item i, so the adapter must keep the stored
            // item order.
            if (Repository.getmNavigationMenuItemsCurrentProject().get(i).getNameController().equals(controller)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Runs the fragment transaction or activity start the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        return tag == null ? null : (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int rows(ListFragment fragment) {
        // A list fragment without an adapter has not loaded yet and counts as 0 rows.
        return fragment.getListAdapter() == null ? 0 : fragment.getListAdapter().getCount();
    }

    @Test
    public void drawerColoursAndScreens() {
        assertEquals(7, drawer().getAdapter().getCount());
        assertEquals("Акции", ((TextView) drawer().getAdapter().getView(1, null, drawer())).getText().toString());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals("Меню", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The app bar takes the stored primary colour, and the title is drawn in white on it.
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) activity.findViewById(R.id.appBarLayout).getBackground()).getColor());

        ShadowActivity shadow = shadowOf(activity);
        open("aboutUsViewController", null);
        ShadowActivity.IntentForResult about = shadow.getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), about.intent.getComponent().getClassName());
        assertEquals(StubBackend.url() + "about.html", about.intent.getStringExtra("link"));
        assertEquals("О нас", about.intent.getStringExtra("name"));

        ListFragment menu = open("menuViewController", "menuList");
        assertTrue(menu instanceof MenuCategoriesListFragment);
        TestUtil.waitFor(() -> rows(menu) == 7);
        // Row 0 of the menu list is the category title string, so products start at row 1.
        assertEquals("Супы", menu.getListAdapter().getItem(0));

        ListFragment stocks = open("stockListViewController", "stocksList");
        TestUtil.waitFor(() -> rows(stocks) == 2);
        assertEquals("Акции", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        assertEquals(Repository.getOrders().size(), rows(open("purchasesViewController", "orderList")));

        ListFragment bonus = open("bonusesProductsViewController", "bonusProductsList");
        TestUtil.waitFor(() -> rows(bonus) == 1);
        bonus.getListView().performItemClick(null, 0, 0);
        // One tap on a bonus row adds one of that bonus product.
        assertEquals(1, App.getBasket().getCountBonusProductItemsById(501));

        open("constructorViewController", null);
        ShadowActivity.IntentForResult constructor = shadow.getNextStartedActivityForResult();
        assertEquals(App.CODE_ACTIVITY_CONSTRUCTOR, constructor.requestCode);
        // The constructor screen opens for result with the constructor id as the "id" extra.
        assertEquals(1, constructor.intent.getIntExtra("id", 0));
        ConstructorActivity screen = Robolectric.buildActivity(ConstructorActivity.class, constructor.intent).setup().get();
        ListFragment items = (ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestUtil.waitFor(() -> rows(items) == 2);
        items.getListView().performItemClick(null, 1, 1);
        assertEquals(1, App.getBasket().getCountConstructorProductItemsById(602));

        open("callUsViewController", null);
        // With no permission granted, the call row first asks for the call permission.
        assertEquals(MainActivity.REQUEST_PERMISSION_CALL_PHONE, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission ends with a toast instead of a call.
        assertEquals(activity.getString(R.string.has_not_permission_call), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        while (shadow.getNextStartedActivity() != null) ;
        // Earlier started intents were drained just above, so the next one read is the one this
        // tap starts.
        open("callUsViewController", null);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74232000000", call.getDataString());
    }

    @Test
    public void menuProductUpdatesToolbarBasket() {
        ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("menuList");
        TestUtil.waitFor(() -> rows(menu) == 7);
        // Row 1 is the first product, Борщ 250, so one tap puts one item in the basket.
        menu.getListView().performItemClick(null, 1, 1);
        TextView count = activity.findViewById(R.id.tv_count_product_text);
        TestUtil.waitFor(() -> count.getText().toString().startsWith("1 "));
        // Idling a further second lets delayed widget updates settle before the final text is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count label uses Russian plural forms: "1 товар" here and "0 товаров" once the
        // basket is emptied.
        assertEquals("1 товар", count.getText().toString());
        assertEquals("250 ₽", ((TextView) activity.findViewById(R.id.tv_total_price)).getText().toString());

        activity.findViewById(R.id.btn_basket).performClick();
        ShadowActivity.IntentForResult basket = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(App.CODE_ACTIVITY_BASKET, basket.requestCode);
        assertEquals(BasketActivity.class.getName(), basket.intent.getComponent().getClassName());
        BasketActivity screen = Robolectric.buildActivity(BasketActivity.class, basket.intent).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BasketFragment);

        Intent order = new Intent(screen, OrderActivity.class); // an order placed: the screen closes
        screen.startActivityForResult(order, App.CODE_ACTIVITY_BLANK_ORDER);
        // The basket is emptied as if an order had been placed, before the order screen reports
        // back.
        App.getBasket().clear();
        // RESULT_GO_TO_CATALOG from the order screen closes the basket screen.
        shadowOf(screen).receiveResult(order, MainBottomActivity.RESULT_GO_TO_CATALOG, null);
        assertTrue(screen.isFinishing());
        // The basket screen's result code is passed back to the drawer screen, which refreshes the
        // widget to the empty basket.
        shadowOf(activity).receiveResult(basket.intent, shadowOf(screen).getResultCode(), null);
        TestUtil.waitFor(() -> count.getText().toString().startsWith("0 "));
        assertEquals("0 товаров", count.getText().toString());
    }

    @Test
    public void basketRulesThroughIBasket() {
        ProductItem withMod = new ProductItem(101, "Борщ", 250);
        withMod.setSelectedModifiers(Collections.singletonList(new SimpleModItem(7, "сметана", 1)));
        activity.addProduct(new ProductItem(101, "Борщ", 250), 2);
        activity.addProduct(withMod, 1);
        activity.addProduct(new ProductItem(101, "Борщ", 250), 1);
        activity.addBonusProduct(new ProductItem(101, "Борщ", 0), 1);
        activity.addConstructorProduct(new ConstructorItem(601, "рис", 120));
        // Plain lines and the modifier line of 101 add up to 2 + 1 + 1 = 4. Bonus and constructor
        // items are counted separately.
        assertEquals(4, activity.getCountProductItemsById(101));
        assertEquals(1, activity.getCountBonusProductItemsById(101));
        assertEquals(1, activity.getCountConstructorProductItemsById(601));
        assertEquals(4, App.getBasket().getCountProducts());

        // Only the line whose modifiers match is removed, taking its one item: 4 becomes 3.
        activity.removeProductWithModifiers(101, withMod.getSelectedModifiers());
        assertEquals(3, activity.getCountProductItemsById(101));
        activity.removeProduct(101, 1);
        // After removal at position 1 the bonus count is 0 and the plain 101 count is still 3.
        assertEquals(0, activity.getCountBonusProductItemsById(101));
        assertEquals(3, activity.getCountProductItemsById(101));
        activity.removeConstructorProduct(0);
        assertEquals(0, activity.getCountConstructorProductItemsById(601));
        activity.removeProduct(101);
        // Removing 101 by id alone clears the remaining line, leaving the basket with no lines.
        assertEquals(0, App.getBasket().getCountProducts());
    }

    @Test
    public void loadedMenuTakesOnlyMinimalCountsAboveOne() {
        TestUtil.waitFor(() -> !Repository.getMenuItems().isEmpty());
        // Clearing the loaded menu makes the next screen load it again, this time taking the
        // override extra.
        Repository.setMenuItems(null);
        Intent intent = new Intent(App.getInstance(), MainActivity.class)
                .putExtra("productItemsOverride", "[{\"id\":101,\"minimalCount\":3},{\"id\":102,\"minimalCount\":0}]");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("menuList");
        TestUtil.waitFor(() -> rows(menu) == 7);
        assertEquals(3, ((ProductItem) menu.getListAdapter().getItem(1)).getMinimalCount());
        // A minimalCount of 3 is kept, while 0 is raised to 1.
        assertEquals(1, ((ProductItem) menu.getListAdapter().getItem(2)).getMinimalCount());
    }
}
