/*
 * Reads the delivery type and the total from the launching intent, fills the phone from the stored
 * user and fills one selectable list from either the shared pickup points or the server's saved
 * addresses for that phone. Pressing the order button checks the phone and the selection, builds
 * the order parameters from the basket and posts them. On success the answer goes to
 * App.lastOrder, the basket is emptied and the screen finishes with the catalog result code. The
 * address list belongs to the activity and is handed to the adapter, so rows added later are
 * followed by notifyDataSetChanged.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesSelectableAdapter;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.AddressListResponse;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;

/**
 * Checkout: the total, the phone and one chosen address (delivery) or pickup point (pickup).
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Sent to the server as its ordinal.
     */
    public enum DeliveryType { DELIVERY, PICKUP }

    /**
     * Set once in onCreate; it picks where the addresses come from and which message appears when
     * none is chosen.
     */
    private DeliveryType deliveryType;
    private EditText etPhone;
    /**
     * Handed to the adapter in onCreate; loadAddresses appends to it and then notifies the
     * adapter.
     */
    private final List<Address> addresses = new ArrayList<>();
    private AddressesSelectableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // The extra is used as an index into values(), so a missing extra (0) means DELIVERY and 1
        // means PICKUP; any other number throws ArrayIndexOutOfBoundsException.
        deliveryType = DeliveryType.values()[getIntent().getIntExtra("delivery_type", 0)];
        ((TextView) findViewById(R.id.tvTotal)).setText("Итого: " + Utils.formatMoney(getIntent().getFloatExtra("total_Cost", 0)));

        etPhone = findViewById(R.id.etPhone);
        UserResponse user = Settings.getUser(this);
        // With nobody signed in the field stays empty, and no delivery addresses are loaded below.
        if (user != null) etPhone.setText(user.getPhone());

        RecyclerView rvAddresses = findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressesSelectableAdapter(addresses, null);
        rvAddresses.setAdapter(adapter);

        if (deliveryType == DeliveryType.PICKUP) {
            // The points are shared objects: a choice made in an earlier checkout is dropped.
            for (Address point : Repository.getPointsSelfDelivery()) point.setSelected(false);
            // Filled inside onCreate, before the list is first laid out, so no notify call follows
            // here as it does in loadAddresses.
            addresses.addAll(Repository.getPointsSelfDelivery());
        } else if (user != null && !user.getPhone().isEmpty()) {
            // Reached only for delivery with a stored non-empty phone; otherwise the list stays
            // empty and order() stops at the no-address dialog.
            loadAddresses(user.getPhone());
        }

        findViewById(R.id.btnOrder).setOnClickListener(v -> order());
    }

    /**
     * Asks the server for the saved addresses of phone; the callback appends them to the list the
     * adapter shows and redraws it.
     */
    private void loadAddresses(String phone) {
        App.getApi().getDeliveryAddress(new UserRequest(phone)).enqueue(new Callback<AddressListResponse>() {
            @Override
            public void onResponse(Call<AddressListResponse> call, Response<AddressListResponse> response) {
                // An answer the helper rejects adds nothing, so the list stays as it was.
                if (Utils.checkResponseSuccess(OrderActivity.this, response)) {
                    addresses.addAll(response.body().getAddresses());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<AddressListResponse> call, Throwable t) {
                // A transport failure leaves the list unchanged and shows the throwable's message.
                MessageManager.showErrorDialog(OrderActivity.this, t);
            }
        });
    }

    private void order() {
        // Stripped as the order history request strips it, so the order shows there.
        String phone = etPhone.getText().toString().replaceAll("[ –()]", "");
        Address address = adapter.getSelectedAddress();
        // A phone made only of stripped characters counts as empty. The phone is checked before
        // the address.
        if (phone.isEmpty()) {
            MessageManager.showDialog(this, "Укажите номер телефона");
            return;
        }
        if (address == null) {
            MessageManager.showDialog(this, deliveryType == DeliveryType.PICKUP ? "Не выбран пункт самовывоза" : "Не выбран адрес доставки");
            return;
        }

        PostParams data = new PostParams();
        data.put("phone", phone);
        // The ordinal is 0 for DELIVERY and 1 for PICKUP, the same numbering as the
        // "delivery_type" extra read in onCreate.
        data.put("deliveryType", deliveryType.ordinal());
        data.put("addressId", address.getId());
        Region region = App.getBasket().getRegion();
        // A basket without a region sends 0.
        data.put("regionId", region == null ? 0 : region.getId());
        data.put("basket", App.getBasket().getBasketJsonForParams());

        App.getApi().performOrder(data.toJSONString()).enqueue(new Callback<CreateOrderResult>() {
            @Override
            public void onResponse(Call<CreateOrderResult> call, Response<CreateOrderResult> response) {
                if (Utils.checkResponseSuccess(OrderActivity.this, response)) {
                    // Kept before the basket is cleared; the toast below reads the order number
                    // from it.
                    App.lastOrder = response.body();
                    App.getBasket().clear();
                    Toast.makeText(getApplicationContext(), "Заказ №" + App.lastOrder.getOrderNumber() + " оформлен", Toast.LENGTH_LONG).show();
                    // Tells the calling screen to move to the catalog once this one closes.
                    setResult(MainBottomActivity.RESULT_GO_TO_CATALOG);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CreateOrderResult> call, Throwable t) {
                MessageManager.showErrorDialog(OrderActivity.this, t);
            }
        });
    }
}
