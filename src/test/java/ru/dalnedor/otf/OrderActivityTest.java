/*
 * Exercises OrderActivity against the server started by StubBackend. Each test opens the activity
 * with a delivery type and a total, taps rows in the address list, types a phone and presses
 * order. It then checks the dialog, toast, result code and the performOrder body the server last
 * received. reset() clears the static user, basket, region and last order, and loads pickup points
 * synchronously, so the pickup list has rows as soon as the activity is set up. The server keeps
 * addresses and orders in its own static maps for the whole run, so the tests use different phone
 * numbers.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Checkout on the stub backend (stubs/data.json: Борщ 101 = 250, two pickup points). */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private OrderActivity activity;

    @BeforeClass
    public static void backend() {
        StubBackend.url();
    }

    @Before
    public void reset() throws Exception {
        Settings.setUser(RuntimeEnvironment.getApplication(), null);
        App.getBasket().clear();
        App.getBasket().setRegion(null);
        App.lastOrder = null;
        // execute() runs the request on this thread; a missing answer body would throw here and
        // fail every test in the class.
        Repository.setPointsSelfDelivery(App.getApi().getPointSelfDelivery(new PostParams().toJSONString()).execute().body().getPointsSelfDelivery());
    }

    private void open(OrderActivity.DeliveryType type) {
        // delivery_type is the enum ordinal, so reordering DeliveryType changes the number sent.
        // total_Cost 250 matches one Борщ and gives the "Итого: 250 ₽" line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("delivery_type", type.ordinal()).putExtra("total_Cost", 250f);
        activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private RecyclerView.ViewHolder row(int position) {
        // findViewHolderForAdapterPosition gives null until the row is laid out, which is why the
        // delivery test waits for row(0) once addresses come from the network.
        return ((RecyclerView) activity.findViewById(R.id.rvAddresses)).findViewHolderForAdapterPosition(position);
    }

    private void tap(int position) {
        row(position).itemView.performClick();
        // Idling lets work posted by the click run before the next check reads the rows.
        ShadowLooper.idleMainLooper();
    }

    private void order(String phone) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        activity.findViewById(R.id.btnOrder).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String address(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.tvAddress)).getText().toString();
    }

    private static String message() {
        // Reads the latest dialog's text; a dialog must already have been shown, or
        // getLatestDialog is null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pickupSingleChoiceAndOrder() throws Exception {
        App.getBasket().addProduct(new ProductItem(101, "Борщ", 250), 1);
        open(OrderActivity.DeliveryType.PICKUP);
        assertEquals("Итого: 250 ₽", ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString());
        // The pickup point has no flat, so the text ends with an empty "кв./оф. " part.
        assertEquals("ул. Светланская 10, кв./оф. ", address(0));

        tap(0);
        tap(1);
        // Two taps must leave only the second radio button checked: the choice is single.
        assertFalse(((RadioButton) row(0).itemView.findViewById(R.id.radioButton)).isChecked());
        assertTrue(((RadioButton) row(1).itemView.findViewById(R.id.radioButton)).isChecked());
        order("7 (999) 000-00-01");
        TestUtil.waitFor(() -> App.lastOrder != null);
        String body = StubBackend.lastBody("performOrder");
        // addressId 2 is expected from the second pickup point, the one tapped last.
        assertTrue(body.contains("\"addressId\":2"));
        // For example, "id":101.0 would not match.
        assertTrue(body.matches(".*\"id\":101[,}].*")); // whole numbers stay whole
        assertEquals(0, App.getBasket().getCountProducts());
        // The order number comes from the server's answer; the server numbers orders from 1001
        // upward in the order they arrive.
        assertEquals("Заказ №" + App.lastOrder.getOrderNumber() + " оформлен", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // MainScreenTest shows that this result code switches the main screen to the catalog.
        assertEquals(MainBottomActivity.RESULT_GO_TO_CATALOG, shadowOf(activity).getResultCode());
    }

    @Test
    public void deliveryListsUserAddresses() throws Exception {
        String phone = "79990000002";
        // Stores one address with id 7 for this phone before the activity asks for the list; the
        // server keeps it for the rest of the run.
        App.getApi().setDeliveryAddress(new SetDeliveryAddressRequest(phone, Collections.singletonList(new Address(7, "Lenina", "5", "12")))).execute();
        Settings.setUser(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"phone\":\"" + phone + "\"}", UserResponse.class));
        App.getBasket().addProduct(new ProductItem(101, "Борщ", 250), 1);
        open(OrderActivity.DeliveryType.DELIVERY);
        // The phone field is expected to be filled in from the signed-in user.
        assertEquals(phone, ((EditText) activity.findViewById(R.id.etPhone)).getText().toString());
        TestUtil.waitFor(() -> row(0) != null);
        assertEquals("Lenina 5, кв./оф. 12", address(0));

        tap(0);
        order(phone);
        TestUtil.waitFor(() -> App.lastOrder != null);
        String body = StubBackend.lastBody("performOrder");
        // The server treats deliveryType 1 as pickup, so 0 here is delivery to address 7.
        assertTrue(body.contains("\"deliveryType\":0") && body.contains("\"addressId\":7"));
    }

    @Test
    public void nothingChosenEmptyPhoneAndServerRefusal() {
        open(OrderActivity.DeliveryType.PICKUP);
        // No product is added to the basket in this test.
        String sent = StubBackend.lastBody("performOrder");
        order("79990000003");
        assertEquals("Не выбран пункт самовывоза", message());
        tap(0);
        order("");
        assertEquals("Укажите номер телефона", message());
        // The server stores a new String per request, so the same object shows that neither
        // refused attempt reached the server.
        assertSame(sent, StubBackend.lastBody("performOrder"));

        order("79990000003"); // the basket is empty: the server refuses
        // message() is safe while waiting because earlier dialogs exist; it returns their text
        // until the refusal dialog appears.
        TestUtil.waitFor(() -> message().equals("Корзина пуста"));
        assertEquals("Корзина пуста", message());
        // After a refused order, lastOrder stays null and the activity stays open.
        assertNull(App.lastOrder);
        assertFalse(activity.isFinishing());
    }
}
