/*
 * Shows the shared basket from App.getBasket() and lets the user change quantities, swipe items
 * away, choose delivery or pickup and a region, apply or cancel a promo code, and add suggested
 * extra products before moving on to OrderActivity. Each change is synced through updateBasket,
 * which sends the basket to the server. It then copies the returned totals and product lists back
 * into the shared basket and refreshes the adapters and price labels. The basket and Repository
 * keep their state after the fragment is gone, and the views only mirror them. onCreateView checks
 * the delivery button and runs setData before attaching the segmented listener, so the settings
 * decide the first state without firing that listener.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.OrderActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AdditionalProductsCategoryAdapter;
import ru.dalnedor.otf.core.adapter.BasketItemsAdapter;
import ru.dalnedor.otf.core.adapter.RegionsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.SegmentedGroup;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.listener.SwipeToDeleteCallback;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.webService.result.PointsSelfDeliveryResult;

/**
 * Receives row taps from BasketItemsAdapter through onItemClick. A null item is handled as the
 * instruments row, and any other item as a product whose count can be edited.
 */
public class BasketFragment extends Fragment implements ListClickListener<BasketItem> {

    private Toolbar toolbar;
    private RecyclerView rvProducts;
    /**
     * Created in setData and then shared by the swipe handler, the promo cancel path, the count
     * dialog and the server callback in updateBasket.
     */
    private BasketItemsAdapter basketItemsAdapter;
    private LinearLayout layoutPlaceholder;
    private NestedScrollView scrollOrder;
    private SegmentedGroup segmentedGroupDelivery;
    private RadioButton rbDelivery;
    private TextView tvItemsCost, tvDeliveryCost, tvTotalCost, tvMap, tvMessage, tvApplyPromo;
    private ConstraintLayout layoutDeliveryCost;
    private ButtonOTF btnNext;
    /**
     * Created only when Repository holds at least one region while setData runs, so every use
     * checks it for null first.
     */
    private RegionsAdapter regionsAdapter;
    private ConstraintLayout layoutRegions;
    private RecyclerView rvRegions, rvAdditionalProducts;
    private EditTextOTF editPromo;
    /**
     * Lists the suggested extra products from the basket's supply list, and is refreshed after
     * every server reply in updateBasket.
     */
    private AdditionalProductsCategoryAdapter additionalProductsCategoryAdapter;

    private TextView tvRegion, tvTitle, tvSubtitle, tvTotalCostText, tvDeliveryCostText, tvItemsCostText;
    private ConstraintLayout layout;
    private ImageView ivEmptyBasket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        rvProducts = view.findViewById(R.id.rvProducts);
        layoutPlaceholder = view.findViewById(R.id.layoutPlaceholder);
        scrollOrder = view.findViewById(R.id.scrollOrder);
        segmentedGroupDelivery = view.findViewById(R.id.segmentedGroupDelivery);
        rbDelivery = view.findViewById(R.id.rbDelivery);
        tvItemsCost = view.findViewById(R.id.tvItemsCost);
        tvDeliveryCost = view.findViewById(R.id.tvDeliveryCost);
        tvTotalCost = view.findViewById(R.id.tvTotalCost);
        layoutDeliveryCost = view.findViewById(R.id.layoutDeliveryCost);
        btnNext = view.findViewById(R.id.btnNext);
        layoutRegions = view.findViewById(R.id.layoutRegions);
        rvRegions = view.findViewById(R.id.rvRegions);
        tvMap = view.findViewById(R.id.tvMap);
        tvApplyPromo = view.findViewById(R.id.tvApplyPromo);
        editPromo = view.findViewById(R.id.editPromo);
        rvAdditionalProducts = view.findViewById(R.id.rvAdditionalProducts);
        tvTitle = view.findViewById(R.id.tvTitle);
        layout = view.findViewById(R.id.layout);
        tvItemsCostText = view.findViewById(R.id.tvItemsCostText);
        tvDeliveryCostText = view.findViewById(R.id.tvDeliveryCostText);
        tvTotalCostText = view.findViewById(R.id.tvTotalCostText);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);
        ivEmptyBasket = view.findViewById(R.id.ivEmptyBasket);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvRegion = view.findViewById(R.id.tvRegion);

        ((SimpleItemAnimator) rvProducts.getItemAnimator()).setSupportsChangeAnimations(false);

        rvProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAdditionalProducts.setLayoutManager(new LinearLayoutManager(getContext()));

        // Suggestion cards are sized to 80% of the screen width, truncated to an int; a 1000px
        // wide screen gives 800.
        int width = (int) (Utils.getScreenWidth(getActivity()) * 0.8);
        // Tapping a suggestion adds one unit to the basket and resyncs at once, so the server can
        // reprice the basket and replace the suggestion list.
        additionalProductsCategoryAdapter = new AdditionalProductsCategoryAdapter(App.getBasket().getSupplyAdditionalProductsList(), width, item -> {
            App.getBasket().addAdditionalProduct(item, 1);
            updateBasket();
        });
        rvAdditionalProducts.setAdapter(additionalProductsCategoryAdapter);

        toolbar.setTitle("Корзина");
        // This is checked before the listener is attached below, so setDelivery is not triggered
        // here. It is also set before setData, so that setting 2 can switch it to pickup.
        rbDelivery.setChecked(true);

        // Colours are applied before setData. setData can already start a basket request through
        // updateBasketState, whose reply writes to these views.
        setColors();
        setData();

        // Swiping a row removes it from both the adapter and the shared basket, then refreshes the
        // screen state.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int id;

                // The item is read before removeItem, because after removal the same adapter
                // position points at the next row or at nothing.
                BasketItem basketItem = basketItemsAdapter.getItemAt(viewHolder.getAdapterPosition());
                id = basketItemsAdapter.removeItem(viewHolder.getAdapterPosition());

                // Additional products and regular products live in separate basket lists, so the
                // product type picks which list the returned id is removed from.
                if (basketItem.getProductItem().getProductType() == ProductType.ADDITIONAL_PRODUCT) {
                    App.getBasket().removeAdditionalProductById(id);
                } else {
                    App.getBasket().removeProductById(id);
                }

                // If this was the last item the placeholder is shown; otherwise the basket is
                // resynced so the totals drop the removed item.
                updateBasketState();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(rvProducts);

        // Attached only after setData, so the programmatic check of the pickup button in setData
        // does not reach this listener.
        segmentedGroupDelivery.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbDelivery) {
                setDelivery();
            } else if (i == R.id.rbPickup) {
                setPickup();
            }
        });

        btnNext.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), OrderActivity.class);

            // The order screen receives the delivery type as an enum ordinal, plus the total
            // matching that choice: the full price for delivery, the items cost alone for pickup.
            if (rbDelivery.isChecked()) {
                // A delivery region is required only when regions exist. regionsAdapter is null when
                // the regions arrived after this screen was built; then no region is chosen either.
                if (Repository.getRegions().size() > 0 && (regionsAdapter == null || regionsAdapter.getSelectedRegion() == null)) {
                    MessageManager.showDialog(getContext(), "Не выбран район доставки");
                    return;
                }

                intent.putExtra("delivery_type", OrderActivity.DeliveryType.DELIVERY.ordinal());
                intent.putExtra("total_Cost", App.getBasket().getTotalPrice());

                // The chosen region is stored in both Repository and the basket. The pickup branch
                // clears both, so a leftover region never follows a pickup order.
                if (regionsAdapter != null) {
                    Repository.setSelectedRegion(regionsAdapter.getSelectedRegion());
                    App.getBasket().setRegion(regionsAdapter.getSelectedRegion());
                }
            } else {
                intent.putExtra("delivery_type", OrderActivity.DeliveryType.PICKUP.ordinal());
                intent.putExtra("total_Cost", App.getBasket().getTotalItemsCost());

                Repository.setSelectedRegion(null);
                App.getBasket().setRegion(null);
            }

            // Started through the activity rather than the fragment, so the result with
            // App.CODE_ACTIVITY_BLANK_ORDER is delivered to the host activity.
            getActivity().startActivityForResult(intent, App.CODE_ACTIVITY_BLANK_ORDER);
        });

        tvMap.setOnClickListener(view1 -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("name", "Зоны доставки");
            // The zone map page URL comes from the app settings; setData shows this link only when
            // that URL is non-empty.
            intent.putExtra("link", StorageSettingAppManager.getUrlPageForDisplayZonesDelivery());
            startActivity(intent);
        });

        tvApplyPromo.setOnClickListener(view1 -> {
            // An empty field does nothing in either state. An enabled field means apply, and a
            // disabled one means the code is applied and the tap cancels it.
            if (editPromo.getText().toString().isEmpty()) return;

            if (editPromo.isEnabled()) {
                editPromo.setEnabled(false);
                tvApplyPromo.setText("Отменить");
                App.getBasket().setPromoCode(editPromo.getText().toString());
                App.getBasket().setApplyPromoCode(true);
            } else {
                editPromo.setText("");
                editPromo.setEnabled(true);
                tvApplyPromo.setText("Применить");
                App.getBasket().setPromoCode("");
                App.getBasket().setApplyPromoCode(false);

                // Cancelling the code asks the basket to drop bonus items, and the list is
                // reloaded only when that call reports a change.
                if (App.getBasket().removeBonusItems()) {
                    basketItemsAdapter.updateData(App.getBasket().getListGoods(), App.getBasket().getListConstructorProducts(), App.getBasket().getListAdditionalGoods());
                }
            }

            // Both apply and cancel are sent to the server. If the code is rejected, the reply
            // path in updateBasket puts the field back into the editable state.
            updateBasket();
        });

        // Pickup points are fetched each time the view is built and kept in Repository, not in
        // this fragment.
        updatePickupPoints();
        // Shows the totals already cached in the basket until a server reply replaces them.
        updatePrice();

        return view;
    }

    /**
     * Reads every colour from ColorManager, so the screen follows the configured theme rather than
     * fixed layout colours.
     */
    private void setColors() {
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(getContext()));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        layout.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));

        tvTitle.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvSubtitle.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvItemsCost.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvItemsCostText.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvDeliveryCostText.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvDeliveryCost.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvTotalCostText.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvTotalCost.setTextColor(ColorManager.getBackgroundColorText(getContext()));

        segmentedGroupDelivery.setTintColor(ColorManager.getAccentColor(getContext()), ColorManager.getBackgroundColor(getContext()));
        segmentedGroupDelivery.setUnCheckedTintColor(ColorManager.getBackgroundColor(getContext()), ColorManager.getBackgroundColorText(getContext()));

        tvMap.setTextColor(ColorManager.getAccentColor(getContext()));
        tvApplyPromo.setTextColor(ColorManager.getAccentColor(getContext()));

        tvMessage.setTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));
        tvRegion.setTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));

        tvMessage.setBackgroundColor(ColorManager.getDividerColor());
    }

    /**
     * An empty basket swaps the order area for the placeholder; otherwise the basket is resynced.
     * This never loops with updateBasket, because the empty branch does not call it back.
     */
    private void updateBasketState() {
        if (App.getBasket().getCountProducts() == 0) {
            layoutPlaceholder.setVisibility(View.VISIBLE);
            scrollOrder.setVisibility(View.GONE);
        } else {
            layoutPlaceholder.setVisibility(View.GONE);
            scrollOrder.setVisibility(View.VISIBLE);
            updateBasket();
        }

        // The basket badge can only be refreshed when the host is MainBottomActivity; other hosts
        // are skipped.
        if (getActivity() instanceof MainBottomActivity) {
            ((MainBottomActivity) getActivity()).updateBasketBadge();
        }
    }

    /**
     * Delivery shows the delivery cost row and the full total. The region picker is shown only
     * when regions exist.
     */
    private void setDelivery() {
        layoutDeliveryCost.setVisibility(View.VISIBLE);
        tvTotalCost.setText(Utils.formatMoney(App.getBasket().getTotalPrice()));

        if (Repository.getRegions().size() > 0) {
            layoutRegions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pickup hides the delivery cost and the region picker, and shows only the items cost as the
     * total.
     */
    private void setPickup() {
        layoutDeliveryCost.setVisibility(View.GONE);
        tvTotalCost.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
        layoutRegions.setVisibility(View.GONE);
    }

    private void setData() {
        // The delivery setting picks the start state. Case 0 keeps both options with delivery
        // preselected, case 1 hides the selector and leaves delivery on, and any other value
        // changes nothing.
        switch (StorageSettingAppManager.getDeliveryType()) {
            case 0:
                break;

            case 1:
                segmentedGroupDelivery.setVisibility(View.GONE);
                break;

            // Hides the selector and forces pickup. setPickup is called directly because no change
            // listener is attached yet when check runs.
            case 2:
                segmentedGroupDelivery.setVisibility(View.GONE);
                segmentedGroupDelivery.check(R.id.rbPickup);
                setPickup();
        }

        // Runs before basketItemsAdapter is assigned below. The request it may start replies
        // asynchronously, after the adapter already exists.
        updateBasketState();

        basketItemsAdapter = new BasketItemsAdapter(App.getBasket().getListGoods(), App.getBasket().getListConstructorProducts(),
                App.getBasket().getListAdditionalGoods(), this, StorageSettingAppManager.getIsShowCountPersonsInBlankOrder());
        // Carries the basket's instruments count into the adapter, so the instruments row shows
        // the stored value.
        basketItemsAdapter.updateInstrumentsCount(App.getBasket().getInstrumentsCount());
        rvProducts.setAdapter(basketItemsAdapter);

        rvRegions.setLayoutManager(new LinearLayoutManager(getContext()));

        // Regions, the region picker and the zone map link all depend on a non-empty region list
        // (shown only with delivery). The map link also needs a configured URL.
        if (Repository.getRegions().size() > 0) {
            // The picker follows the delivery button, which is already final here, including a
            // switch to pickup by setting 2.
            layoutRegions.setVisibility(rbDelivery.isChecked() ? View.VISIBLE : View.GONE);

            // Picking a region stores it in the basket and resyncs, so the server can return a
            // delivery price for that region.
            regionsAdapter = new RegionsAdapter(Repository.getRegions(), region -> {
                App.getBasket().setRegion(region);
                updateBasket();
            });
            rvRegions.setAdapter(regionsAdapter);

            if (!StorageSettingAppManager.getUrlPageForDisplayZonesDelivery().isEmpty()) {
                tvMap.setVisibility(View.VISIBLE);
            }
        }

        // Restores an applied promo code as a locked field with the cancel label, matching the
        // apply branch of the promo click handler.
        if (App.getBasket().isApplyPromoCode()) {
            editPromo.setText(App.getBasket().getPromoCode());
            editPromo.setEnabled(false);
            tvApplyPromo.setText("Отменить");
        }

        tvTitle.setText(StorageSettingAppManager.getBasketEmptyText());
        tvSubtitle.setText(StorageSettingAppManager.getBasketEmptySubtitle());

        // With no image URL configured, the bundled basket drawable is shown; otherwise Glide
        // loads the image from the URL.
        if (StorageSettingAppManager.getBasketEmptyImageUrl().isEmpty()) {
            ivEmptyBasket.setImageResource(R.drawable.emoji_basket);
        } else {
            Glide
                    .with(getContext())
                    .load(StorageSettingAppManager.getBasketEmptyImageUrl())
                    .into(ivEmptyBasket);
        }
    }

    private void updatePrice() {
        // The total depends on the delivery button. With pickup it leaves out the delivery sum,
        // matching setPickup.
        tvTotalCost.setText(Utils.formatMoney(rbDelivery.isChecked() ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()));
        tvItemsCost.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
        tvDeliveryCost.setText(App.getBasket().getDeliverySum());
    }

    /**
     * Sends the basket to the server and applies the reply. An empty basket sends no request and
     * only switches to the placeholder.
     */
    private void updateBasket() {
        if (App.getBasket().getCountProducts() == 0) {
            updateBasketState();
            return;
        }

        if (getActivity() instanceof MainBottomActivity) {
            ((MainBottomActivity) getActivity()).updateBasketBadge();
        }

        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // updated directly.
        App.getApi().updateBasket(App.getBasket().getBasketObject()).enqueue(new Callback<BasketResult>() {

            @Override
            public void onResponse(Call<BasketResult> call, Response<BasketResult> response) {
                // A successful reply replaces the totals, the delivery sum, the suggestion list
                // and the product lines, and only then redraws the list and prices.
                if (response.body() != null && response.body().isSuccess()) {
                    App.getBasket().setTotalPrice(response.body().getTotalPrice());
                    App.getBasket().setDeliverySum(response.body().getDeliveryPrice());
                    App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
                    App.getBasket().setSupplyAdditionalProductsList(response.body().getAdditionalProducts());

                    App.getBasket().updateProducts(response.body().getProducts());
                    // The same additional products list from the reply both feeds the suggestions
                    // and updates the additional items already in the basket.
                    App.getBasket().updateAdditionalProducts(response.body().getAdditionalProducts());

                    basketItemsAdapter.updateData(App.getBasket().getListGoods(), App.getBasket().getListConstructorProducts(), App.getBasket().getListAdditionalGoods());
                    updatePrice();

                    // On error code 40 the server's description is shown and the promo state is
                    // reset locally. No new request is sent; the next sync carries the empty code.
                    if(response.body().getErrorCode() == 40) {
                        // Промокод не применён
                        MessageManager.showDialog(getContext(), response.body().getErrDescription());
                        editPromo.setText("");
                        editPromo.setEnabled(true);
                        App.getBasket().setPromoCode("");
                        App.getBasket().setApplyPromoCode(false);
                        tvApplyPromo.setText("Применить");
                    }

                    // The banner is shown only for a non-empty server message, and hidden
                    // otherwise so an old message does not stay on screen.
                    if(response.body().message != null && !response.body().message.isEmpty()) {
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText(response.body().message);
                    } else {
                        tvMessage.setVisibility(View.GONE);
                    }
                } else if (response.body() != null) {
                    App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
                    App.getBasket().setTotalPrice(response.body().getNoDeliveryPrice());
                    updatePrice();

                    // These run after updatePrice so they win: the delivery label shows the
                    // server's error text instead of a sum.
                    tvDeliveryCost.setText(response.body().getErrDescription());
                    tvTotalCost.setText(Utils.formatMoney(response.body().getNoDeliveryPrice()));
                }

                // Runs for every reply, even one without a body, and rebinds the suggestions from
                // whatever list the basket holds now.
                additionalProductsCategoryAdapter.updateData(App.getBasket().getSupplyAdditionalProductsList());
            }

            @Override
            public void onFailure(Call<BasketResult> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showErrorDialog(getActivity(), t);
            }
        });
    }

    private void updatePickupPoints() {
        // The request body is an empty PostParams serialised to JSON; the result only fills
        // Repository for later screens.
        App.getApi().getPointSelfDelivery(new PostParams().toJSONString()).enqueue(new Callback<PointsSelfDeliveryResult>() {

            @Override
            public void onResponse(Call<PointsSelfDeliveryResult> call, Response<PointsSelfDeliveryResult> response) {
                // Utils.checkResponseSuccess decides whether the reply is usable; only then are
                // the pickup points stored.
                if (Utils.checkResponseSuccess(getActivity(), response)) {
                    Repository.setPointsSelfDelivery(response.body().getPointsSelfDelivery());
                }
            }

            @Override
            public void onFailure(Call<PointsSelfDeliveryResult> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showErrorDialog(getActivity(), t);
            }
        });
    }

    @Override
    public void onItemClick(BasketItem item) {
        // Products that Repository knows as promo items by their id cannot be edited, so the tap
        // is ignored. A null item still opens the instruments dialog.
        if (item != null && Repository.getPromoItemById(item.getProductItem().getId()) != null) return;

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());

        // Inflated with no parent, because the bottom sheet becomes the container through
        // setContentView.
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_item_count, null);
        bottomSheetDialog.setContentView(viewDialog);
        bottomSheetDialog.show();

        ImageView ivArrow = viewDialog.findViewById(R.id.ivArrow);
        TextView tvName = viewDialog.findViewById(R.id.tvName);
        TextView tvMods = viewDialog.findViewById(R.id.tvMods);
        TextView tvPrice = viewDialog.findViewById(R.id.tvPrice);
        ButtonOTF btnSave = viewDialog.findViewById(R.id.btnSave);
        NumberPicker numberPicker = viewDialog.findViewById(R.id.numberPicker);
        ConstraintLayout layout = viewDialog.findViewById(R.id.layout);

        // назначаем цвета текста
        layout.getBackground().mutate().setColorFilter(ColorManager.getBackgroundColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        tvName.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvPrice.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvMods.setTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));

        if (item == null) {
            tvName.setText("Приборы");

            // The instruments limit grows with the order size. With 9 items the picker allows up
            // to 99; with 8 or fewer it allows up to 10.
            if (App.getBasket().getCountItems() > 8) {
                numberPicker.setMax(99);
            } else {
                numberPicker.setMax(10);
            }

            // The instruments count is read from the adapter, which the save handler keeps in step
            // with the basket.
            numberPicker.setValue(basketItemsAdapter.getInstrumentsCount());
        } else {
            tvName.setText(item.getProductItem().getName());
            tvPrice.setText(item.getTotalPrice());
            numberPicker.setValue(item.getCount());

            // Modifiers are listed one per line, and a count is added only above one, so a
            // modifier counted 2 reads as its name followed by ×2.
            if (item.getProductItem().getSelectedModifiers().size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                tvMods.setVisibility(View.VISIBLE);

                for (SimpleModItem mod : item.getProductItem().getSelectedModifiers()) {
                    stringBuilder.append(mod.getName());

                    if (mod.getCount() > 1) {
                        stringBuilder.append(" ×" + mod.getCount());
                    }

                    stringBuilder.append("\n");
                }

                tvMods.setText(stringBuilder);
            }
        }

        ivArrow.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });

        btnSave.setOnClickListener(view -> {
            // The instruments count goes to both the adapter and the basket. A product count is
            // set in the basket by product id and mirrored in the adapter.
            if (item == null) {
                basketItemsAdapter.updateInstrumentsCount(numberPicker.getValue());
                App.getBasket().setInstrumentsCount(numberPicker.getValue());
            } else {
                App.getBasket().setProductCountByID(item.getProductItem().getId(), numberPicker.getValue());
                basketItemsAdapter.updateProductCount(numberPicker.getValue(), item.getProductItem().getId());

                // A count of zero removes the row from the list; any other count just redraws it.
                if(numberPicker.getValue() == 0) {
                    basketItemsAdapter.removeItemByID(item.getProductItem().getId());
                } else {
                    basketItemsAdapter.notifyDataSetChanged();
                }
            }

            bottomSheetDialog.dismiss();
            // The resync sends the new quantity to the server. If the basket became empty,
            // updateBasket shows the placeholder instead.
            updateBasket();
        });

        // below the minimal count: decrement drops to zero, increment jumps up to the minimum
        numberPicker.setOnValueChangedListener((value, action) -> {
            // Applies only to real products whose minimal count is above 1. With a minimum of 3,
            // stepping down from 3 to 2 jumps to 0, and stepping up from 0 to 1 jumps to 3.
            if (item != null && item.getProductItem().getMinimalCount() > 1) {
                if (action == NumberPicker.ActionEnum.DECREMENT) {
                    if (value < item.getProductItem().getMinimalCount()) {
                        numberPicker.setValue(0);
                    }
                } else if (action == NumberPicker.ActionEnum.INCREMENT) {
                    if (value < item.getProductItem().getMinimalCount()) {
                        numberPicker.setValue(item.getProductItem().getMinimalCount());
                    }
                }
            }
        });
    }
}
