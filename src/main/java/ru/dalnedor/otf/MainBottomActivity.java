/*
 * Hosts a bottom navigation bar whose four items each swap a fresh fragment into the container,
 * starting with a catalog fragment that receives the launching intent's extras. On creation it
 * themes the status bar and tabs, starts asynchronous fetches of the user's orders and of regions
 * into Repository, and shows a notice that can only be closed with OK when the current time falls
 * outside the stored working hours. Results from started activities refresh the basket badge,
 * resend the basket to the server for recalculated totals, and may switch tabs. basketBadgeValue
 * keeps the last shown count between badge updates so that only a changed count pulses.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.webService.result.RegionsResult;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;

public class MainBottomActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Result codes checked in onActivityResult: a child activity returning 1 selects the catalog
     * tab, and one returning 2 selects the basket tab.
     */
    public static final int RESULT_GO_TO_CATALOG = 1;
    public final static int RESULT_GO_TO_BASKET = 2;


    BottomNavigationView bottomNavigationView;
    /**
     * Count shown at the previous updateBasketBadge call; it starts at 0, so the first nonzero
     * count animates.
     */
    private int basketBadgeValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bottom);

        bottomNavigationView = findViewById(R.id.nav_view);
        // Taps and the programmatic selections in goToCatalog and goToBasket both reach
        // onNavigationItemSelected, because setSelectedItemId invokes this listener.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        setColors();

        CatalogFragment fragment = new CatalogFragment();
        // Only this initial catalog fragment gets the launching intent's extras; tabs chosen later
        // are built without arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();


        // Both requests are asynchronous, so their results reach Repository after onCreate has
        // returned.
        updateOrderList();
        updateRegions();

        // The range check runs only when both stored bounds contain a colon, so hours that are
        // unset or have no colon skip the notice entirely.
        if(StorageSettingAppManager.getWorkTimeFrom().contains(":") &&
                StorageSettingAppManager.getWorkTimeTo().contains(":")){
            Calendar c = GregorianCalendar.getInstance();
            // Hour and minute are not zero-padded, so 9:05 becomes "9:5", and Utils.checkTimeRange
            // receives that string as is.
            String currentTime = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
            if(!Utils.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(),
                    StorageSettingAppManager.getWorkTimeTo(),
                    currentTime)){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                // Back presses and outside touches are ignored, so only the OK button closes the
                // notice.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.ok,
                        (dialog, id) -> dialog.dismiss());

                AlertDialog alert = builder.create();
                alert.show();
                // The message view and the positive button are read only after show(), which is
                // why the centring and the button colouring come after it.
                TextView messageText = alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);

                Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTextColor(ContextCompat.getColor(this, R.color.black));
            }


        }
    }

    /**
     * Tints the status bar with the primary color and asks for dark status-bar icons on API 23 and
     * later when that color is light, then gives tab icons and labels one two-state tint and the
     * bar itself the tab-bar color.
     */
    private void setColors(){
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // ColorStateList picks the first matching state set, so checked must come before
        // not-checked; the negated attribute matches when the state is absent, giving the accent
        // color to the selected tab and the tab color to the rest.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {-android.R.attr.state_checked},
        };

        int[] colors = new int[] {
                ColorManager.getAccentColor(this),
                ColorManager.getTabColor(this),
        };
        ColorStateList lst = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(lst);
        bottomNavigationView.setItemTextColor(lst);

        bottomNavigationView.setBackgroundColor(ColorManager.getTabBarColor(this));
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each recognised item builds a new fragment and replaces the container contents; true
        // marks the item as selected, while false for any other id leaves the selection unchanged.
        switch (item.getItemId()) {
            case R.id.navigation_catalog:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new CatalogFragment())
                        .commit();
                return true;
            case R.id.navigation_basket:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new BasketFragment())
                        .commit();
                return true;
            case R.id.navigation_profile:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new ProfileFragment())
                        .commit();
                return true;
            case R.id.navigation_about:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new AboutWebViewFragment())
                        .commit();
                return true;
        }
        return false;
    }

    public void goToCatalog(){
        bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
    }

    public void goToBasket(){
        bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
    }

    /**
     * Fetches the stored user's orders into Repository, skipping the request when no user is
     * stored or the phone is empty. Spaces, en dashes and parentheses are stripped from the phone,
     * so "(12) 34–56" is sent as "123456".
     */
    private void updateOrderList(){
        if(Settings.getUser(this) == null){
            return;
        }

        if(Settings.getUser(this).getPhone().isEmpty()){
            return;
        }

        PostParams params = new PostParams();
        params.put("phone",
                Settings.getUser(this).getPhone().replace(" ", "").replace("–", "")
                .replace("(", "").replace(")", ""));

        App.getApi()
                .getOrders(params.toJSONString())
                .enqueue(new Callback<ListResult<OrderInfo>>() {
                    @Override
                    public void onResponse(Call<ListResult<OrderInfo>> call,
                                           Response<ListResult<OrderInfo>> response) {
                        // Orders are replaced only when Utils.checkResponseSuccess accepts the
                        // response; a transport failure is logged and shown in an error dialog
                        // instead.
                        if(Utils.checkResponseSuccess(MainBottomActivity.this, response)){
                            Repository.setOrders(response.body().getItems());
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                        t.printStackTrace();
                        MessageManager.showErrorDialog(MainBottomActivity.this, t.getLocalizedMessage());
                    }
                });
    }


    /**
     * Loads regions into Repository: an empty body is ignored silently, a body whose success flag
     * is false shows its errDescription in a dialog, and a transport failure is only logged.
     */
    public void  updateRegions(){

        JSONObject params = App.getDefaultPostParams();

        App.getApi()
                .getRegionsItems(params.toJSONString())
                .enqueue(new Callback<RegionsResult>() {
                    @Override
                    public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                        RegionsResult result = response.body();

                        if(result == null){
                            return;
                        }

                        if(!result.success){
                            MessageManager.showErrorDialog(MainBottomActivity.this, result.errDescription);
                            return;
                        }

                        Repository.setRegions(result.getRegionsList());
                    }

                    @Override
                    public void onFailure(Call<RegionsResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }


    /**
     * Rebuilds the basket badge from the shared basket's product count, removing the old badge
     * first so that badges never stack; with zero products no badge is added.
     */
    public void updateBasketBadge() {
        int count = App.getBasket().getCountProducts();


        removeBasketBadge(bottomNavigationView);
        if (count == 0)
            return;

        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_basket);

        // The inflated badge background is tinted with the accent color before the badge is
        // attached to the basket item view.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_badge, bottomNavigationView, false);
        Drawable background = v.getBackground();
        background.setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        v.setBackground(background);
        TextView tvBadgeCount = v.findViewById(R.id.tvBadgeCount);
        tvBadgeCount.setText(String.valueOf(count));
        itemView.addView(v);

        // Pulse the badge when the product count has changed
        if (basketBadgeValue != count) {

            // Scales to 1.2 times over 310 ms, then the single reverse repeat brings it back to
            // normal size, about 620 ms in total.
            ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));

            scaleUp.setDuration(310);
            scaleUp.setRepeatCount(1);
            scaleUp.setRepeatMode(ValueAnimator.REVERSE);


            // If the pulse is cancelled midway, the badge is reset to normal scale rather than
            // left enlarged.
            scaleUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
            });

            scaleUp.start();
        }
        // Not reached when the count is zero, so for counts 3, 0, 3 the stored value stays 3 and
        // the returning badge does not pulse.
        basketBadgeValue = count;

    }


    /**
     * Removes at most one view, and only when the item view has exactly three children, so the
     * call from updateBasketBadge depends on that child count.
     */
    public void removeBasketBadge(BottomNavigationView bottomNavigationView) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_basket);
        // The badge is added as the third child of the item view
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The badge and the server totals are refreshed for every returned result, whatever the
        // request code or result code.
        updateBasketBadge();
        updateBasket();
        // The tab switch comes after both refreshes; any other result code keeps the current tab.
        if (resultCode == RESULT_GO_TO_BASKET) {
            goToBasket();
        } else if (resultCode == RESULT_GO_TO_CATALOG) {
            goToCatalog();
        }
    }

    /**
     * Sends the current basket and copies the returned total, delivery and no-delivery prices into
     * the shared basket; a null or unsuccessful body leaves the basket untouched, and a failure is
     * only logged.
     */
    private void updateBasket(){
        App.getApi().updateBasket(App.getBasket().getBasketObject()).enqueue(new Callback<BasketResult>() {
            @Override
            public void onResponse(Call<BasketResult> call, Response<BasketResult> response) {

                if(response.body() == null || !response.body().isSuccess()){
                    return;
                }

                App.getBasket().setTotalPrice(response.body().getTotalPrice());
                App.getBasket().setDeliverySum(response.body().getDeliveryPrice());
                App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
            }

            @Override
            public void onFailure(Call<BasketResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
