/*
 * Signs in and edits delivery addresses through the Profile tab of MainBottomActivity, talking to
 * the server that StubBackend starts. open() builds a fresh activity and keeps the Profile
 * fragment's root in view, which the helpers type into, click and read; calling open() again
 * replaces that view. The SMS code the server issues is read back with StubBackend.lastSmsCode,
 * and saved addresses are checked straight through App.getApi by stored(). Each test uses its own
 * phone, so addresses kept by the server do not mix.
 */
package ru.dalnedor.otf;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.stub.StubBackend;

import static org.junit.Assert.*;

/** The Profile tab on the stub backend: SMS sign-in and the user's delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private View view;

    @BeforeClass
    public static void backend() {
        StubBackend.url();
    }

    @Before
    public void reset() {
        // Robolectric keeps statics across tests, so the user and basket are cleared to make every
        // test start signed out.
        Settings.setUser(RuntimeEnvironment.getApplication(), null);
        App.getBasket().clear();
    }

    private void open() {
        MainBottomActivity activity = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_profile);
        ShadowLooper.idleMainLooper();
        // Switching tabs commits a fragment transaction; idling first lets it run, so
        // findFragmentById returns the Profile fragment.
        view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        // Idling after each click lets posted work and dialogs appear before the next check.
        ShadowLooper.idleMainLooper();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private RecyclerView.ViewHolder row(int position) {
        return ((RecyclerView) view.findViewById(R.id.rvAddresses)).findViewHolderForAdapterPosition(position);
    }

    private static List<Address> stored(String phone) {
        try {
            // A synchronous call. The IOException is rethrown unchecked so stored() fits inside
            // the BooleanSupplier lambdas given to TestUtil.waitFor.
            return App.getApi().getDeliveryAddress(new UserRequest(phone)).execute().body().getAddresses();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void signInWithSmsCode() {
        String phone = "79991110001";
        open();
        // No user is stored after reset, so the user group is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.groupUser).getVisibility());
        click(R.id.btnGetCode);
        assertEquals("Введите номер телефона", message());
        type(R.id.etPhone, phone);
        click(R.id.btnLogin);
        assertEquals("Введите номер телефона и код из SMS", message());
        // No code has been issued for this phone yet, so neither earlier click is expected to have
        // sent the SMS request.
        assertNull(StubBackend.lastSmsCode(phone));

        click(R.id.btnGetCode);
        TestUtil.waitFor(() -> StubBackend.lastSmsCode(phone) != null);
        String code = StubBackend.lastSmsCode(phone);
        // The server's code is four random digits; typing "1111" only when the code is "0000", and
        // "0000" otherwise, always gives a wrong code.
        type(R.id.etCode, code.equals("0000") ? "1111" : "0000");
        click(R.id.btnLogin);
        // An earlier dialog exists, so message() is safe while the wait polls for the new text.
        TestUtil.waitFor(() -> message().equals("Неверный код"));
        assertEquals("Неверный код", message());
        // A wrong code must leave no user stored.
        assertNull(Settings.getUser(RuntimeEnvironment.getApplication()));

        type(R.id.etCode, code);
        click(R.id.btnLogin);
        TestUtil.waitFor(() -> Settings.getUser(RuntimeEnvironment.getApplication()) != null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.groupUser).getVisibility());
        // A new activity shows whether the stored user is read at start: the sign-in group is
        // hidden and the phone is shown.
        open();
        assertEquals(View.GONE, view.findViewById(R.id.groupSignIn).getVisibility());
        assertEquals(phone, text(view, R.id.tvPhone));
    }

    @Test
    public void addEditAndSwipeAddresses() throws Exception {
        String phone = "79991110002";
        // Seeds the server with one address, id 1, for this phone.
        App.getApi().setDeliveryAddress(new SetDeliveryAddressRequest(phone, Collections.singletonList(new Address(1, "Lenina", "5", "12")))).execute();
        Settings.setUser(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"phone\":\"" + phone + "\"}", UserResponse.class));
        open();
        TestUtil.waitFor(() -> row(0) != null);
        assertEquals("Lenina 5, кв./оф. 12", text(row(0).itemView, R.id.tvAddress));

        type(R.id.etStreet, "Pushkina");
        type(R.id.etBuilding, "10");
        click(R.id.btnSave);
        // The server gives any address with id 0 or less the next id after the largest in the
        // list, so with id 1 present the new address gets 2.
        TestUtil.waitFor(() -> stored(phone).size() == 2);
        assertEquals(2, stored(phone).get(1).getId());

        // Tapping a row loads that address into the form for editing.
        row(0).itemView.performClick();
        assertEquals("Lenina", text(view, R.id.etStreet));
        type(R.id.etBuilding, "7");
        click(R.id.btnSave);
        TestUtil.waitFor(() -> stored(phone).get(0).getBuilding().equals("7"));
        assertEquals("Lenina 7, кв./оф. 12", text(row(0).itemView, R.id.tvAddress));
        // Still two addresses: the edit changed address 1 instead of adding another.
        assertEquals(2, stored(phone).size());

        // The support library's ItemTouchHelper keeps its callback in the private field mCallback.
        // The test expects the helper to be the list's first item decoration, where
        // attachToRecyclerView registers it.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        RecyclerView list = view.findViewById(R.id.rvAddresses);
        RecyclerView.ViewHolder removed = row(0);
        ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0))).onSwiped(removed, ItemTouchHelper.LEFT);
        removed.itemView.performClick(); // a tap on the row going away is ignored
        // The form stays empty, which shows the tap did not load the removed address.
        assertEquals("", text(view, R.id.etStreet));
        TestUtil.waitFor(() -> stored(phone).size() == 1);
        // Only the address added first in this test, Pushkina with id 2, remains.
        assertEquals("Pushkina", stored(phone).get(0).getStreet());
    }
}
