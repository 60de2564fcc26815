/*
 * Profile screen whose mode follows the user saved in Settings. With no user, the sign-in group
 * takes a phone, requests an SMS code through auth and signs in through login. With a user, the
 * user group shows the phone and the delivery addresses fetched for it. A successful login saves
 * the answer and reruns showUser, which switches the groups and loads the addresses. Every address
 * change, a form save or a swipe, edits the local list and uploads the whole list through
 * saveAddresses. Each callback checks isAdded first, so answers arriving after the fragment has
 * left its activity are dropped.
 */
package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesAdapter;
import ru.dalnedor.otf.core.listener.SwipeToDeleteCallback;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.AddressListResponse;
import ru.dalnedor.otf.core.model.AuthRequest;
import ru.dalnedor.otf.core.model.LoginRequest;
import ru.dalnedor.otf.core.model.LoginResponse;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * Not signed in: phone, SMS code, sign in. Signed in: the phone and the delivery addresses; the
 * form adds an address or edits the tapped one, a swipe removes one, and every change saves the
 * whole list.
 */
public class ProfileFragment extends Fragment {

    /**
     * showUser makes exactly one of these visible: groupSignIn when no user is stored, groupUser
     * otherwise.
     */
    private View groupSignIn, groupUser;
    private EditText etPhone, etCode, etStreet, etBuilding, etFlat;
    private TextView tvPhone;
    /**
     * Final, so the instance handed to AddressesAdapter is the one that is later cleared, refilled
     * and edited in place; saveAddresses sends it whole.
     */
    private final List<Address> addresses = new ArrayList<>();
    private AddressesAdapter adapter;
    /**
     * The address loaded into the form, null when the form adds a new one.
     */
    private Address editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        groupSignIn = view.findViewById(R.id.groupSignIn);
        groupUser = view.findViewById(R.id.groupUser);
        etPhone = view.findViewById(R.id.etPhone);
        etCode = view.findViewById(R.id.etCode);
        etStreet = view.findViewById(R.id.etStreet);
        etBuilding = view.findViewById(R.id.etBuilding);
        etFlat = view.findViewById(R.id.etFlat);
        tvPhone = view.findViewById(R.id.tvPhone);

        view.findViewById(R.id.btnGetCode).setOnClickListener(v -> getCode());
        view.findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        view.findViewById(R.id.btnSave).setOnClickListener(v -> saveForm());

        RecyclerView rvAddresses = view.findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(getContext()));
        // A tap on an address row is routed to edit, which loads that address into the form.
        adapter = new AddressesAdapter(addresses, this::edit);
        rvAddresses.setAdapter(adapter);
        new ItemTouchHelper(new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // If the swiped row is the address in the form, the form is cleared first, so a
                // later Save adds a new address instead of replacing one that was removed.
                if (addresses.get(viewHolder.getAdapterPosition()) == editing) edit(null);
                adapter.removeItem(viewHolder.getAdapterPosition());
                saveAddresses();
            }
        }).attachToRecyclerView(rvAddresses);

        // Runs last because it writes to tvPhone and its response handler notifies adapter, and
        // both are assigned above.
        showUser();
        return view;
    }

    private void showUser() {
        // A null user means nobody is signed in: only the sign-in group shows and no addresses are
        // requested.
        UserResponse user = Settings.getUser(getContext());
        groupSignIn.setVisibility(user == null ? View.VISIBLE : View.GONE);
        groupUser.setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user == null) return;

        tvPhone.setText(user.getPhone());
        App.getApi().getDeliveryAddress(new UserRequest(user.getPhone())).enqueue(new Callback<AddressListResponse>() {
            @Override
            public void onResponse(Call<AddressListResponse> call, Response<AddressListResponse> response) {
                if (isAdded() && Utils.checkResponseSuccess(getContext(), response)) {
                    // The list is cleared and refilled rather than replaced, so it stays the
                    // instance the adapter was given.
                    addresses.clear();
                    addresses.addAll(response.body().getAddresses());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<AddressListResponse> call, Throwable t) {
                if (isAdded()) MessageManager.showErrorDialog(getContext(), t);
            }
        });
    }

    private void getCode() {
        // A phone that is empty after trimming gets a prompt dialog and no request. On success
        // only a toast is shown, and the code is then typed in for login.
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            MessageManager.showDialog(getContext(), "Введите номер телефона");
            return;
        }
        App.getApi().auth(new AuthRequest(phone)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isAdded() && Utils.checkResponseSuccess(getContext(), response)) {
                    Toast.makeText(getContext(), "Код отправлен по SMS", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isAdded()) MessageManager.showErrorDialog(getContext(), t);
            }
        });
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Phone and code must both be non-empty after trimming; otherwise a dialog is shown and
        // nothing is sent.
        if (phone.isEmpty() || code.isEmpty()) {
            MessageManager.showDialog(getContext(), "Введите номер телефона и код из SMS");
            return;
        }
        App.getApi().login(new LoginRequest(phone, code)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (isAdded() && Utils.checkResponseSuccess(getContext(), response)) {
                    // The login answer is saved as the user before showUser reads it back and
                    // switches to the signed-in view.
                    Settings.setUser(getContext(), response.body());
                    showUser();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (isAdded()) MessageManager.showErrorDialog(getContext(), t);
            }
        });
    }

    /**
     * Loads the address into the form for editing; null empties the form for a new address.
     */
    private void edit(Address address) {
        // saveForm reads editing to choose between replacing an address and adding one; the swipe
        // handler compares the swiped row against it.
        editing = address;
        etStreet.setText(address == null ? "" : address.getStreet());
        etBuilding.setText(address == null ? "" : address.getBuilding());
        etFlat.setText(address == null ? "" : address.getFlat());
    }

    private void saveForm() {
        String street = etStreet.getText().toString().trim();
        String building = etBuilding.getText().toString().trim();
        // A new address gets one more than the largest id present: ids 3 and 7 give 8, and an
        // empty list gives 1.
        long id = 0;
        for (Address a : addresses) id = Math.max(id, a.getId());
        // An edited address keeps its id; street, building and flat all come from the trimmed form
        // fields.
        Address address = new Address(editing == null ? id + 1 : editing.getId(), street, building, etFlat.getText().toString().trim());
        // A new address is appended at the end. An edited one replaces the original at the
        // position indexOf finds for it, which keeps the row order.
        if (editing == null) addresses.add(address);
        else addresses.set(addresses.indexOf(editing), address);
        adapter.notifyDataSetChanged();
        edit(null);
        saveAddresses();
    }

    private void saveAddresses() {
        // The stored user is dereferenced directly, so a saved user is a precondition. The list
        // goes up whole, as the full address list to be stored for that phone.
        String phone = Settings.getUser(getContext()).getPhone();
        App.getApi().setDeliveryAddress(new SetDeliveryAddressRequest(phone, addresses)).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (isAdded()) Utils.checkResponseSuccess(getContext(), response);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isAdded()) MessageManager.showErrorDialog(getContext(), t);
            }
        });
    }
}
