/*
 * Drives the basket tab of MainBottomActivity under Robolectric against the stub backend. Each
 * test seeds App.getBasket() and the stored settings, opens the tab through open(), and then reads
 * the views and the basket. Pricing arrives asynchronously, so expected texts are polled with
 * TestUtil.waitFor rather than read at once. The Next button is checked through the intent started
 * for result. The basket, the chosen district and the settings are shared singletons, so reset()
 * runs before every test.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The basket tab on the stub backend (stubs/data.json: Борщ 101 = 250, Плов 202 = 350, Хлеб 301 =
 * 30; district Центр delivers for 100, Пригород for 250 from 1000; code ПОДАРОК gives 401).
 */
@RunWith(RobolectricTestRunner.class)
public class BasketFragmentTest {

    /**
     * Rebuilt by every open() call; view is refreshed from it.
     */
    private MainBottomActivity activity;
    private View view;

    @BeforeClass
    public static void backend() {
        StubBackend.url();
    }

    @Before
    public void reset() {
        // The basket and its district outlive a test, so both are cleared to keep one test's items
        // or district out of the next.
        App.getBasket().clear();
        App.getBasket().setRegion(null);
        settings("0", "false");
    }

    /**
     * deliveryType "0" offers both delivery and pickup, while "2" offers pickup only. The cutlery
     * flag adds a cutlery row to the basket list.
     */
    private static void settings(String deliveryType, String showCutlery) {
        Map<String, String> map = new HashMap<>();
        map.put("deliveryType", deliveryType);
        map.put("isShowCountPersonsInBlankOrder", showCutlery);
        map.put("basketEmptyText", "Пусто");
        StorageSettingAppManager.saveSettings(map);
    }

    private static ProductItem product(int id, int minimalCount) {
        // The price passed here is 0. The totals shown come from the stub's pricing, so two of 101
        // still show 500.
        ProductItem item = new ProductItem(id, "p" + id, 0);
        item.setMinimalCount(minimalCount);
        return item;
    }

    /** Opens the basket tab once the stub's districts are stored, and waits for its pricing. */
    private void open() {
        activity = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // The basket needs both stub districts stored before its district list can be checked.
        TestUtil.waitFor(() -> Repository.getRegions().size() == 2);
        activity.goToBasket();
        // Runs the pending fragment transaction, so the container holds the basket fragment before
        // its view is read.
        ShadowLooper.idleMainLooper();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // With items present, an items cost of "0 ₽" means the re-price has not come back yet. An
        // empty basket never reprices, so it is not waited on.
        if (App.getBasket().getCountProducts() > 0) TestUtil.waitFor(() -> !text(R.id.tvItemsCost).equals("0 ₽"));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String expected) {
        TestUtil.waitFor(() -> text(id).equals(expected));
        assertEquals(expected, text(id));
    }

    private RecyclerView list(int id) {
        // Idling first applies pending adapter and layout updates, otherwise
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        return view.findViewById(id);
    }

    private void tapRow(int listId, int position) {
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private ShadowActivity.IntentForResult next() {
        // Returns null when Next refuses to start an activity, for instance with no district
        // chosen.
        click(R.id.btnNext);
        return Shadows.shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps a basket row and returns the quantity sheet's picker (children: -, value, +). */
    private NumberPicker sheet(int position) {
        tapRow(R.id.rvProducts, position);
        return ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
    }

    @Test
    public void rowsPricesTotalAndEmptyPlaceholder() {
        open();
        assertEquals(View.VISIBLE, visibility(R.id.layoutPlaceholder));
        assertEquals(View.GONE, visibility(R.id.scrollOrder));
        // The empty text comes from the basketEmptyText setting saved in reset().
        assertEquals("Пусто", text(R.id.tvTitle));

        settings("0", "true");
        App.getBasket().addProduct(product(101, 1), 2);
        App.getBasket().addProduct(product(202, 1), 1);
        open();
        // 2 × 250 + 350 = 850. No district is chosen yet, so the total equals the items cost.
        waitText(R.id.tvTotalCost, "850 ₽");
        assertEquals("850 ₽", text(R.id.tvItemsCost));
        assertEquals(View.VISIBLE, visibility(R.id.scrollOrder));
        assertEquals("Доставим за 60 минут", text(R.id.tvMessage));
        RecyclerView rows = list(R.id.rvProducts);
        // With the cutlery flag on, the list has one more row than there are goods.
        assertEquals(3, rows.getAdapter().getItemCount()); // two goods and the cutlery row
        assertTrue(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text2)).getText().toString().endsWith("500 ₽"));
    }

    @Test
    public void districtsBelowMinimumMissingDistrictAndNext() {
        App.getBasket().addProduct(product(101, 1), 1);
        open();
        // Delivery with no district blocks Next and explains why in a dialog.
        assertNull(next());
        assertEquals("Не выбран район доставки", message());

        tapRow(R.id.rvRegions, 1); // Пригород: 250 is below its minimum of 1000
        TestUtil.waitFor(() -> text(R.id.tvDeliveryCost).startsWith("Минимальная сумма заказа"));
        assertEquals("Минимальная сумма заказа для района Пригород — 1000 ₽", text(R.id.tvDeliveryCost));
        // Below the district minimum no delivery charge is added, so the total stays at the items
        // cost.
        assertEquals("250 ₽", text(R.id.tvTotalCost));

        tapRow(R.id.rvRegions, 0); // Центр adds 100
        // 250 + 100 delivery = 350.
        waitText(R.id.tvTotalCost, "350 ₽");
        activity.goToCatalog(); // the tab built again keeps the district ticked
        activity.goToBasket();
        ShadowLooper.idleMainLooper();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The fragment is built afresh here, so the ticked district must come from the basket's
        // stored region.
        assertTrue(((CheckedTextView) list(R.id.rvRegions).findViewHolderForAdapterPosition(0).itemView).isChecked());
        assertEquals("100 ₽", text(R.id.tvDeliveryCost));
        ShadowActivity.IntentForResult started = next();
        assertEquals(OrderActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(App.CODE_ACTIVITY_BLANK_ORDER, started.requestCode);
        assertEquals(OrderActivity.DeliveryType.DELIVERY.ordinal(), started.intent.getIntExtra("delivery_type", -1));
        // The order screen receives the delivery type as an ordinal and the total that includes
        // delivery.
        assertEquals(350f, started.intent.getFloatExtra("total_Cost", 0), 0);
    }

    @Test
    public void pickupKeepsItemsCostAndExtraAddsWithOneTap() {
        App.getBasket().addProduct(product(101, 1), 1);
        open();
        tapRow(R.id.rvRegions, 0);
        waitText(R.id.tvTotalCost, "350 ₽");
        click(R.id.rbPickup);
        // Switching to pickup drops the 100 delivery charge and hides both the delivery cost and
        // the districts.
        assertEquals("250 ₽", text(R.id.tvTotalCost));
        assertEquals(View.GONE, visibility(R.id.layoutDeliveryCost));
        assertEquals(View.GONE, visibility(R.id.layoutRegions));

        tapRow(R.id.rvAdditionalProducts, 0); // Хлеб; the re-price keeps the pickup total
        // One tap on the extra adds one Хлеб: 250 + 30 = 280. Because pickup stays selected, the
        // new total is 280 and not 380.
        waitText(R.id.tvItemsCost, "280 ₽");
        assertEquals("280 ₽", text(R.id.tvTotalCost));
        assertEquals(1, App.getBasket().getListAdditionalGoods().size());
        Intent intent = next().intent;
        assertEquals(OrderActivity.DeliveryType.PICKUP.ordinal(), intent.getIntExtra("delivery_type", -1));
        assertEquals(280f, intent.getFloatExtra("total_Cost", 0), 0);

        settings("2", "false"); // pickup only: no selector, no districts, Next orders pickup
        // The basket is not cleared between these two opens, so the same 280 basket is shown under
        // pickup-only settings.
        open();
        assertEquals(View.GONE, visibility(R.id.segmentedGroupDelivery));
        assertEquals(View.GONE, visibility(R.id.layoutRegions));
        assertEquals("280 ₽", text(R.id.tvTotalCost));
        // With pickup only, Next needs no district and orders pickup.
        assertEquals(OrderActivity.DeliveryType.PICKUP.ordinal(), next().intent.getIntExtra("delivery_type", -1));
    }

    @Test
    public void promoGiftCancelAndUnknownCode() {
        App.getBasket().addProduct(product(101, 1), 1);
        open();
        EditText editPromo = view.findViewById(R.id.editPromo);
        editPromo.setText("ПОДАРОК");
        click(R.id.tvApplyPromo);
        // A valid code adds the gift as a second goods line and locks the field. The same button
        // then acts as cancel.
        TestUtil.waitFor(() -> App.getBasket().getListGoods().size() == 2);
        assertEquals(2, list(R.id.rvProducts).getAdapter().getItemCount());
        assertFalse(editPromo.isEnabled());
        // Cancelling removes only the gift row; the original line stays.
        click(R.id.tvApplyPromo); // cancel drops the gift row
        assertEquals(1, list(R.id.rvProducts).getAdapter().getItemCount());

        editPromo.setText("НЕТ");
        click(R.id.tvApplyPromo);
        TestUtil.waitFor(() -> editPromo.isEnabled());
        assertEquals("Промокод не найден", message());
        // An unknown code clears the field, unlocks it and restores the button text.
        assertEquals("", editPromo.getText().toString());
        assertEquals("Применить", text(R.id.tvApplyPromo));
    }

    @Test
    public void quantitySheetCutleryAndSwipe() throws Exception {
        settings("0", "true");
        App.getBasket().addProduct(product(101, 1), 1);
        App.getBasket().addProduct(product(202, 3), 3);
        open();

        // Basket lines are 0 Борщ, 1 Плов and 2 cutlery. Four items is at most 8, so + at 10 stays
        // at 10.
        NumberPicker picker = sheet(2); // cutlery: at most 10 with 8 items or fewer
        picker.setValue(10);
        picker.getChildAt(2).performClick();
        assertEquals(10, picker.getValue());
        // 9 + 3 = 12 items is more than 8, so the cap becomes 99 and + moves 10 to 11.
        App.getBasket().setProductCountByID(101, 9); // more than 8 items: up to 99
        picker = sheet(2);
        picker.setValue(10);
        picker.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals(11, App.getBasket().getInstrumentsCount());

        RecyclerView rv = list(R.id.rvProducts);
        // ItemTouchHelper attaches itself as the list's first item decoration. Its private
        // callback is read by reflection to drive a swipe directly.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(0));
        // Movement flags of 0 make the cutlery row impossible to swipe.
        assertEquals(0, swipe.getMovementFlags(rv, rv.findViewHolderForAdapterPosition(2)));
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // getCountProducts counts lines: the Плов line holding three counts as 1, priced 3 × 350 =
        // 1050.
        assertEquals(1, App.getBasket().getCountProducts());
        waitText(R.id.tvItemsCost, "1 050 ₽");

        // With a minimum of 3, stepping down from 3 jumps to 0 and stepping up from 0 jumps back
        // to 3. Saving 0 removes the line.
        picker = sheet(0); // minimum 3: down from 3 gives 0, up from 0 gives 3
        picker.getChildAt(0).performClick();
        assertEquals(0, picker.getValue());
        picker.getChildAt(2).performClick();
        assertEquals(3, picker.getValue());
        picker.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals(0, App.getBasket().getCountProducts());
        assertEquals(View.VISIBLE, visibility(R.id.layoutPlaceholder));
    }
}
