/*
 * Runs the main screen of the legacy ordering client: a navigation drawer whose items swap
 * fragments in the content area or start other activities, a custom toolbar with a basket button,
 * and the basket callbacks that the hosted fragments call. onCreate builds the toolbar first, then
 * the drawer views, and only then applies colors and shows basket info, because those later steps
 * read the TextViews and layouts the first two assign. It then starts background loads for
 * settings, stock items, the basket, regions and past orders, and may show a working-hours notice.
 * Every basket change is made on App.getBasket() and then passed through updateInfoBasket. That
 * either syncs the basket through a task or, when the basket is empty, redraws the toolbar widget.
 * currentFragment, phoneNumber and the three task fields are the state shared across these
 * methods.
 */
package ru.dalnedor.otf.legacy;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.DrawerItemCustomAdapter;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.RegionsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.fragment.BonusProductsListFragment;
import ru.dalnedor.otf.legacy.fragment.ConstructorFragment;
import ru.dalnedor.otf.legacy.fragment.MenuCategoriesListFragment;
import ru.dalnedor.otf.legacy.fragment.OrdersListFragment;
import ru.dalnedor.otf.legacy.fragment.StocksListFragment;
import ru.dalnedor.otf.legacy.listener.IActiveConstructor;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ICategoryList;
import ru.dalnedor.otf.legacy.listener.IGoToMenu;
import ru.dalnedor.otf.legacy.listener.ITaskCreateTaskGetStockList;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.task.KKTask;

public class MainActivity extends LogActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ITaskCreateTaskGetStockList, IBasket, IGoToMenu, IActiveConstructor {
    /**
     * Request code passed to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult to decide whether to place the call.
     */
    public static final int REQUEST_PERMISSION_CALL_PHONE = 19;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    /**
     * Array copy of the repository's drawer items, rebuilt on each updateAdapterDrawer call and
     * handed to the adapter.
     */
    CustomDrawerItem[] drawerItems;
    DrawerItemCustomAdapter adapterDrawer;

    /**
     * Task fields are kept between calls so their AsyncTask status can be checked, which stops a
     * second copy from starting while one is RUNNING and replaces one that is FINISHED.
     */
    KKTask<GetStockItemsResult> getStockItemsTask;
    KKTask<UpdateBasketResult> updateBasketTask;
    KKTask<ApplicationSettingsResult> getApplicationSettingsTask;
    ITaskManager taskManager;

    RelativeLayout btn_basket;
    private TextView tv_total_price;
    private TextView tv_count_product_text;
    NavigationView nav_view;

    private TextView tvTitle;

    private AppBarLayout appBarLayout;

    /**
     * The fragment last installed by replaceCurrentFragment; updateMenuItems and onActivityResult
     * check its type to decide what to refresh.
     */
    Fragment currentFragment = null;
    /**
     * Id of the constructor item last opened from the drawer, or -1 until one has been chosen;
     * read back by fragments through IActiveConstructor.
     */
    int activatedConstructor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToLog("begin onCreate");
        // Set before super.onCreate so the base activity already sees the flag while it
        // initializes.
        isTest = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The success listener is tied to this activity, so it is dropped with the activity; it
        // only logs that a token arrived and does not keep it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, instanceIdResult -> {
                    ToLog("FCM token received");
                });

        // Must run before initObjects and updateUIScheme: it assigns tvTitle, btn_basket,
        // tv_total_price and tv_count_product_text, which updateUIScheme and viewInfoBasket use
        // without null checks.
        settingActionBar();

        initObjects();
        updateUIScheme();
        createTaskGetApplicationSetting();
        updateAdapterDrawer();
        // goToMenu shows the menu fragment as the start screen and sets the title from the
        // menuViewController drawer item.
        goToMenu();
        updateInfoBasket();
        getRegions();
        createTaskGetStockList();

        // The check runs only when both configured bounds contain a colon; otherwise no notice is
        // shown.
        if (StorageSettingAppManager.getWorkTimeFrom().contains(":")
                && StorageSettingAppManager.getWorkTimeTo().contains(":")) {

            Calendar date = GregorianCalendar.getInstance();
            date.setTime(new Date());
            // Hour and minute are not zero-padded, so at 09:05 the string is "9:5";
            // Utils.checkTimeRange receives it in that form.
            String currTime = date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
            boolean res = Utils.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(), StorageSettingAppManager.getWorkTimeTo(), currTime);

            if (!res) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                // The dialog cannot be dismissed by back or an outside tap, only by its OK button.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.ok,
                        (dialog, id) -> dialog.dismiss());

                AlertDialog alert = builder.create();
                alert.show();
                // The message view exists only after show(), which is why centering and button
                // coloring come after alert.show().
                TextView messageText = alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }

        updateOrderList();
    }

    /**
     * Rebuilds the repository's category list and merges in minimal counts from a JSON list of
     * products passed in the launching intent under "productItemsOverride". Matching is by product
     * id across every category. An override is applied only when its minimal count is above 1; for
     * example, an override with id 12 and minimal count 3 sets product 12's minimum to 3, while an
     * override with count 1 leaves the repository value unchanged. A missing, empty or empty-list
     * extra skips the merge, and the list is written back either way.
     */
    public void updateMenuItems() {
        List<Category> categories = Repository.getMenuItems();
        String intentItemsJson = getIntent().getStringExtra("productItemsOverride");
        if (intentItemsJson != null && !intentItemsJson.isEmpty()) {
            List<ProductItem> items = new Gson().fromJson(intentItemsJson, new TypeToken<List<ProductItem>>() {}.getType());
            if (items != null && items.size() != 0) {
                // надо соединить значения, в первую очередь minimal count
                for (Category category : categories) {
                    for (ProductItem repoProduct : category.getProductItemList()) {
                        for (ProductItem item : items) {
                            if (repoProduct.getId() == item.getId()) {
                                if (item.getMinimalCount() > 1) {
                                    repoProduct.setMinimalCount(item.getMinimalCount());
                                }
                            }
                        }
                    }
                }
            }
        }

        Repository.setMenuItems(categories);

        // Only a fragment implementing ICategoryList is told about the new list; any other current
        // fragment keeps what it shows.
        if (currentFragment instanceof ICategoryList) {
            ICategoryList menulist = (ICategoryList)currentFragment;
            menulist.setCategoriesList(Repository.getMenuItems());
        }
    }

    /**
     * Writes to the custom toolbar title; a call before settingActionBar has assigned tvTitle is
     * ignored instead of failing.
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
            // Selection is what lets a marquee-ellipsized TextView scroll a title that is too long
            // to fit.
            tvTitle.setSelected(true);
        }
    }

    /**
     * Replaces the standard action bar content with an inflated custom view holding the title, a
     * burger icon that opens the drawer and the basket button. Title and icon colors come from
     * repository settings parsed with Color.parseColor, so those values must be color strings it
     * accepts.
     */
    private void settingActionBar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);//enable = false - не показывать иконку приложения для возврата назад
        ab.setHomeButtonEnabled(false); //enable = false - не делать иконку приложения кликабельной
        ab.setDisplayShowHomeEnabled(false);// enable = false - не показывать иконку приложения

        LayoutInflater inflator = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View v = inflator.inflate(R.layout.action_bar_for_main, null); //layout - это разметка нашего заголовка

        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor")));

        ImageView ivMenu = v.findViewById(R.id.ivMenu);
        ivMenu.setImageResource(R.drawable.ic_burger);
        ivMenu.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor")));
        ivMenu.setOnClickListener(v1 -> {
            // Opens the drawer only if it is closed; tapping the icon again does not close it.
            if (!mDrawerLayout.isDrawerOpen((Gravity.START))){
                mDrawerLayout.openDrawer((Gravity.START));
            }
        });

        btn_basket = v.findViewById(R.id.btn_basket);
        btn_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityBasket();
            }
        });

        tv_total_price = v.findViewById(R.id.tv_total_price);
        tv_count_product_text = v.findViewById(R.id.tv_count_product_text);

        //setting layout
        ab.setCustomView(v);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// enable = true показать кастомное view
        ab.setDisplayShowCustomEnabled(true);//enable = true отображать кастомное view

        ViewGroup.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        // After setCustomView the view's parent is the toolbar; zeroing its content insets lets
        // the custom view span the full toolbar width.
        Toolbar parent = (Toolbar) v.getParent();
        if(parent != null) {
            parent.setContentInsetsAbsolute(0,0);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the title can use the freed space.
     */
    public void setVisibleBtnBasket(boolean isVisible) {
        btn_basket.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void goToActivityBasket() {
        Intent intent = new Intent(this, BasketActivity.class);
        // Started for a result so that onActivityResult refreshes the basket info when the basket
        // screen closes.
        startActivityForResult(intent, App.CODE_ACTIVITY_BASKET);
    }

    /**
     * Looks up the drawer and content views and takes the shared task manager from App;
     * updateUIScheme and updateAdapterDrawer depend on these fields.
     */
    private void initObjects() {
        nav_view = findViewById(R.id.nav_view);
        nav_view.setNavigationItemSelectedListener(this);
        taskManager = App.getTaskManager();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        TextView title_drawer = findViewById(R.id.title_drawer);
        appBarLayout = findViewById(R.id.appBarLayout);

        // When the app name is shown, selecting the title lets a long name scroll as a marquee;
        // otherwise the title takes no space at all.
        if(StorageSettingAppManager.getIsShowAppNameInDrawer())
            title_drawer.setSelected(true);
        else
            title_drawer.setVisibility(View.GONE);

        // change ststus bar icon
        if (!Utils.isColorDark(ColorManagerLegacy.getColorStatusBar())) {
            // The light status-bar flag (dark icons) exists only from API 23, so on older devices
            // the icons stay light even on a light status bar.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it fall through to
        // the default behavior.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void createTaskGetStockList() {
        ToLog("begin createTaskGetStockList");
        JSONObject params_obj = new JSONObject();

        if(getStockItemsTask == null) {
            getStockItemsTask = taskManager.getTaskGetStockItems(this, null);
            getStockItemsTask.execute(params_obj);
        } else {
            AsyncTask.Status status = getStockItemsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getStockItemsTask.execute(params_obj);
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getStockItemsTask = taskManager.getTaskGetStockItems(this, getStockItemsTask);
                    getStockItemsTask.execute(params_obj);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    /**
     * Syncs the basket through the update task, following the same PENDING, RUNNING and FINISHED
     * handling as createTaskGetStockList.
     */
    public void createTaskUpdateBasket() {
        ToLog("begin createTaskUpdateBasket");

        // An empty basket is not sent; the toolbar widget is redrawn directly so the count and
        // price reflect zero items.
        if(App.getBasket().getCountProducts() == 0) {
            viewInfoBasket();
            return;
        }

        JSONObject params_obj = new JSONObject();
        // Parameters are the basket's own JSON for the request, copied into a fresh JSONObject on
        // every call, so a newly started task sends the basket as it is at that moment.
        params_obj.putAll(App.getBasket().getBasketJsonForParams());

        if(updateBasketTask == null) {
            updateBasketTask = taskManager.getTaskUpdateBasket(this, null);
            updateBasketTask.execute(params_obj);
        } else {
            AsyncTask.Status status = updateBasketTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    updateBasketTask.execute(params_obj);
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                    updateBasketTask.execute(params_obj);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    /**
     * Loads application settings with empty parameters, using the same reuse-or-replace rules for
     * the task as the other two loaders.
     */
    public void createTaskGetApplicationSetting() {
        ToLog("begin createTaskGetApplicationSetting");
        JSONObject params_obj = new JSONObject();

        if(getApplicationSettingsTask == null) {
            getApplicationSettingsTask = taskManager.getTaskGetApplicationSetting(this, null);
            getApplicationSettingsTask.execute(params_obj);
        } else {
            AsyncTask.Status status = getApplicationSettingsTask.getStatus();
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getApplicationSettingsTask.execute(params_obj);
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getApplicationSettingsTask = taskManager.getTaskGetApplicationSetting(this, getApplicationSettingsTask);
                    getApplicationSettingsTask.execute(params_obj);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }

    /**
     * Fetches the user's past orders and stores them in the Repository. It does nothing when there
     * is no user or the phone is empty.
     */
    private void updateOrderList() {
        if (Settings.getUser(this) == null) {
            return;
        }

        if (Settings.getUser(this).getPhone().isEmpty()) {
            return;
        }

        PostParams params = new PostParams();
        // Strips spaces, en dashes and parentheses from the stored phone; for example "8 (000)
        // 111–22" is sent as "800011122".
        params.put("phone", Settings.getUser(this).getPhone().replace(" ", "")
                .replace("\u2013", "")
                .replace("(", "")
                .replace(")", ""));
        Call<ListResult<OrderInfo>> call = App.getApi().getOrders(params.toJSONString());
        call.enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                // A response that Utils.checkResponseSuccess rejects leaves the stored orders
                // unchanged.
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) return;
                Repository.setOrders(response.body().getItems());
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                t.printStackTrace();
                // A network failure is reported to the user in an error dialog, not only logged.
                MessageManager.showCloseErrorDialog(MainActivity.this, t.getLocalizedMessage());
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void updateUIScheme() {
        // A navigation menu color of 0 skips the drawer background, the status bar, the action bar
        // and the app bar together, leaving the layout defaults.
        if (ColorManagerLegacy.getColorNavigationMenu() != 0) {
            nav_view.setBackgroundColor(ColorManagerLegacy.getColorNavigationMenu());

            Utils.setColorStatusBar(MainActivity.this, ColorManagerLegacy.getColorNavigationBar());
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));
            }

            appBarLayout.setBackgroundColor(ColorManagerLegacy.getColorNavigationBar());
        }

        //setting color
        String linesColor = Repository.getSettingValue("TSNTemplatedMenuTableViewCell", "customTintColor");
        // An empty divider setting keeps the ListView's default divider; otherwise the divider is
        // redrawn 1dp high in that color.
        if (!linesColor.equalsIgnoreCase("")) {
            mDrawerList.setDivider(new ColorDrawable(Color.parseColor(linesColor)));
            mDrawerList.setDividerHeight(App.GetPixelsFromDp(1));
        }

        //setting text color in count product
        String textColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
        // These count and price colors are parsed without an emptiness check, so the settings must
        // hold valid color strings.
        tv_count_product_text.setTextColor(Color.parseColor(textColor));
        textColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
        tv_total_price.setTextColor(Color.parseColor(textColor));
        //setting textBackgroundColor in count product
        String textBackgroundColor = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");
        // The rounded-corner background is set first and then cast to GradientDrawable so that
        // only its fill color changes while the shape stays; this requires the drawable resource
        // to be a shape drawable.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        GradientDrawable bgShape = (GradientDrawable)tv_total_price.getBackground();
        bgShape.setColor(Color.parseColor(textBackgroundColor));
    }

    /**
     * Rebuilds the drawer adapter from the repository's current navigation items. Every call
     * creates a new adapter and click listener, so any selection held by the previous adapter is
     * lost.
     */
    private void updateAdapterDrawer() {
        ToLog("begin updateAdapterDrawer");
        // create menu in drawer
        List<CustomDrawerItem> items = Repository.getmNavigationMenuItemsCurrentProject();
        int count = items.size();
        drawerItems = new CustomDrawerItem[count];

        for (int i = 0; i < count; i++) {
            drawerItems[i] = items.get(i);
        }
        adapterDrawer = new DrawerItemCustomAdapter(this, R.layout.layout_list_view_item_row, drawerItems);
        mDrawerList.setAdapter(adapterDrawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    @Override
    public void setActiveConstructor(int id) {
        activatedConstructor = id;
    }

    @Override
    public int getActiveConstructor() {
        return activatedConstructor;
    }

    /**
     * Dispatches a drawer tap by the item's controller name: some names swap fragments, some start
     * activities, and "callUsViewController" places a phone call. Names not listed do nothing
     * except close the drawer.
     */
    private void selectItemMenu(View view, int position) {
        ToLog("begin selectItemMenu");
        FragmentManager fragmentManager = getSupportFragmentManager();

        CustomDrawerItem currentItem = (CustomDrawerItem)view.getTag();

        // The basket button is made visible before the null check, so it reappears even when the
        // tapped row carries no item.
        setVisibleBtnBasket(true);

        if(currentItem == null) return;

        String textId = currentItem.getNameController();
        ToLog("textId: " + textId);
        switch(textId) {
            case "aboutUsViewController":
                adapterDrawer.setSelectedItem(position);
                goToActivityAboutUs(currentItem.getTextTitle(), currentItem.getParams());
                break;
            case "stockListViewController":
                adapterDrawer.setSelectedItem(position);
                setTitle(currentItem.getTextTitle());
                replaceCurrentFragment(fragmentManager, StocksListFragment.class, "stocksList", false);
                break;
            case "menuViewController":
                adapterDrawer.setSelectedItem(position);
                goToMenu();
                break;
            case "purchasesViewController":
                adapterDrawer.setSelectedItem(position);
                setTitle(currentItem.getTextTitle());
                replaceCurrentFragment(fragmentManager, OrdersListFragment.class, "orderList", false);
                break;
            case "constructorViewController":
                // Unlike the other cases, no drawer row is marked selected; the constructor id is
                // stored for getActiveConstructor and also passed as the "id" extra.
                setActiveConstructor(currentItem.getCustomId());
                Intent intent = new Intent(this, ConstructorActivity.class);
                intent.putExtra("id", currentItem.getCustomId());
                startActivityForResult(intent, App.CODE_ACTIVITY_CONSTRUCTOR);
                break;
            case "bonusesProductsViewController":
                adapterDrawer.setSelectedItem(position);
                setTitle(currentItem.getTextTitle());
                replaceCurrentFragment(fragmentManager, BonusProductsListFragment.class, "bonusProductsList", false);
                break;
            case "callUsViewController":
                // The number is kept in a field because, when permission has to be requested, the
                // call happens later in onRequestPermissionsResult and reads it from there.
                phoneNumber = currentItem.getParams();
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL_PHONE);
                } else {
                    makeCall();
                }
                break;
            default:
                break;
        }

        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private String phoneNumber;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the CALL_PHONE request code is handled; any other code passes through with no
        // action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL_PHONE: {
                // если запрос прерван, массив grantResults будет пустым
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.has_not_permission_call), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Places the call directly with the CALL action and the stored number, which needs CALL_PHONE
     * to have been granted. A SecurityException is caught so the activity keeps running.
     */
    private void makeCall() {
        try {
            Intent in = new Intent("android.intent.action.CALL");
            in.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(in);
        } catch(SecurityException e) {

        }
    }

    /**
     * The tag includes the item key, so each constructor item is looked up and cached as its own
     * fragment.
     */
    private void goToFragmentConstructor(FragmentManager fragmentManager, int itemKey) {
        replaceCurrentFragment(fragmentManager, ConstructorFragment.class, "constructor" + itemKey, false);
    }

    @Override
    public void goToMenu() {
        List<CustomDrawerItem> items = Repository.getmNavigationMenuItemsCurrentProject();
        if(items.size() > 0) {
            for (CustomDrawerItem item : items) {
                if(item.getNameController().equals("menuViewController")) {
                    item.setChecked(true);
                    setTitle(item.getTextTitle());
                } else {
                    item.setChecked(false);
                }
            }
        }

        replaceCurrentFragment(getSupportFragmentManager(), MenuCategoriesListFragment.class, "menuList", false);
    }

    private void goToActivityAboutUs(String title, String link) {
        // The drawer item's params string is passed on as the link for the web view.
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        intent.putExtra("name", title);
        intent.putExtra("link", link);
        startActivityForResult(intent, App.CODE_ACTIVITY_ABOUT_US);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);
        // Every returning activity, whatever its request code, triggers a basket refresh, since
        // the basket or constructor screens may have changed its contents.
        updateInfoBasket();

        if(requestCode == App.CODE_ACTIVITY_ABOUT_US) {
            ToLog("Закрылась активность просмотра контактов");
            // After the about-us screen closes, nothing is cleared while currentFragment is null.
            // If the stocks fragment is showing, every item is marked inactive and the stocks
            // item's id is passed to the adapter as the selected position; with any other fragment
            // the loop makes no change. The adapter is then rebuilt from the repository.
            for (CustomDrawerItem menuItem : Repository.getmNavigationMenuItemsCurrentProject()) {
                if(currentFragment == null) {
                    menuItem.setActive(false);
                    continue;
                }
                if(currentFragment instanceof StocksListFragment) {
                    ToLog("Ищем пункт");
                    menuItem.setActive(false);
                    if (menuItem.getNameController().equalsIgnoreCase("stockListViewController")) {
                        ToLog("Пункт найден");
                        int selectedPosition = menuItem.getId();
                        adapterDrawer.setSelectedItem(selectedPosition);
                        adapterDrawer.notifyDataSetChanged();
                    } else {
                        menuItem.setActive(false);
                    }
                }
            }

            updateAdapterDrawer();
        }
    }

    /**
     * Reuses a fragment already held by the manager under the given tag, or creates one by
     * reflection, which requires a public no-argument constructor. The content container is then
     * replaced and committed. If creation fails, the exception is printed and both currentFragment
     * and the screen stay as they were.
     */
    private <T extends Fragment> void replaceCurrentFragment(FragmentManager fragmentManager, Class<T> clazz, String name, boolean addToBackStack) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment newCurrentFragment = fragmentManager.findFragmentByTag(name);
            if (newCurrentFragment == null) {
                ToLog("Создаем новый фрагмент " + clazz.getSimpleName());
                newCurrentFragment = clazz.newInstance();

            } else {
                ToLog("В менеджере фрагмента нашлась сохраненная версия " + clazz.getSimpleName());
            }

            if (currentFragment != null) {
                // The outgoing fragment is asked to save its state into a throwaway Bundle before
                // it is replaced.
                currentFragment.onSaveInstanceState(new Bundle());
            }
            currentFragment = newCurrentFragment;

            fragmentTransaction.replace(R.id.content_main_drawer, currentFragment, name);
            fragmentTransaction.commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateInfoBasket() {
        createTaskUpdateBasket();
    }

    // UI
    private void viewInfoBasket() {

        ToLog("begin viewInfoBasket");

        tv_count_product_text.setText(App.getBasket().getTextCountProducts());
        tv_total_price.setVisibility(App.getBasket().getCountProducts() == 0 ? View.GONE : View.VISIBLE);

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
        myAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the scale animation ends, the price is set to the rounded total, which
                // settles any difference left by the integer count-up from
                // startAnimationChangePriceBasket.
                tv_total_price.setText(Utils.formatBalance("" + Math.round(App.getBasket().getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
            }
        });

        LinearLayout parent_layout = (LinearLayout)tv_total_price.getParent();
        // With no parent layout around the price, the scale animation is skipped, but the price
        // count-up below still runs.
        if(parent_layout == null) {
            // если нет цены
        } else {
            btn_basket.startAnimation(myAnim);
        }

        startAnimationChangePriceBasket();
    }

    private void startAnimationChangePriceBasket() {
        // Takes the start value from the digits now shown; for example "1 250" plus the currency
        // text gives 1250. Text with no digits starts from 0.
        String summStr = tv_total_price.getText().toString().replaceAll("\\D+","");
        // The end value casts the float total to int, which truncates; 1399.9 ends the count-up at
        // 1399 until the text is set to the rounded value.
        ValueAnimator animator = ValueAnimator.ofInt(summStr.equals("") ? 0 : Integer.parseInt(summStr), (int) App.getBasket().getTotalPrice());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tv_total_price.setText(Utils.formatBalance((valueAnimator.getAnimatedValue().toString())) + " " + StorageSettingAppManager.getCurrencyText());

            }
        });
        animator.start();
    }


    /**
     * Routes drawer list taps to selectItemMenu. It passes the item's own id, not the list
     * position, as the position marked selected in the adapter. Rows without a CustomDrawerItem
     * tag are ignored.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ToLog("beigin onItemClick");

            CustomDrawerItem item = (CustomDrawerItem)view.getTag();
            if(item == null) return;

            selectItemMenu(view, item.getId());
        }
    }

    @Override
    public void addProduct(ProductItem item, int score) {
        App.getBasket().addProduct(item, score);
        updateInfoBasket();
    }

    @Override
    public void addBonusProduct(ProductItem item, int score) {
        App.getBasket().addBonusProduct(item, score);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ConstructorItem item) {
        App.getBasket().addConstructorItem(item);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ProductItem item, int score) {
        App.getBasket().addConstructorProduct(item, score);
        updateInfoBasket();
    }

    @Override
    public void removeProduct(int id) {
        App.getBasket().removeProductById(id);
        updateInfoBasket();
    }

    @Override
    public void removeProduct(int productId, int position) {
        App.getBasket().removeProductById(productId, position);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int id, List<SimpleModItem> modifiers, int position) {
        App.getBasket().removeProductByIdWithModifiers(id, modifiers, position);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int id, List<SimpleModItem> modifiers) {
        App.getBasket().removeProductByIdWithModifiers(id, modifiers);
        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int parentId, int id) {
        // Removes an additional product nested under the product with parentId, not a top-level
        // basket entry.
        App.getBasket().removeProductByIdFromAdditionalProductsList(parentId, id);
        updateInfoBasket();
    }

    @Override
    public void addAdditionalProduct(ProductItem item, int id) {
        //TODO вроде не надо добавлять сюда что-либо
    }

    @Override
    public void removeAdditionalProduct(int pos) {
        App.getBasket().removeAdditionalProductById(pos);
        updateInfoBasket();
    }

    @Override
    public int getCountProductItemsById(int id) {
        return App.getBasket().getCountProductItemsById(id);
    }

    @Override
    public int getCountBonusProductItemsById(int id) {
        return App.getBasket().getCountBonusProductItemsById(id);
    }

    @Override
    public int getCountAdditionalProductItemsById(int i) {
        //TODO непонятно пока что это такое
        return 0;
    }

    @Override
    public int getCountConstructorProductItemsById(int id) {
        return App.getBasket().getCountConstructorProductItemsById(id);
    }

    @Override
    public void removeBonusProduct(int id) {
        App.getBasket().removeBonusProductById(id);
        updateInfoBasket();
    }

    @Override
    public void removeBonusProduct(int id, int position) {
        App.getBasket().removeBonusProductById(id, position);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int id, int ingrId) {
        App.getBasket().removeConstructorProduct(id, ingrId);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int id) {
        App.getBasket().removeConstructorProduct(id);
        updateInfoBasket();
    }

    @Override
    public void updateInfoWidgetBasket() {
        viewInfoBasket();
    }

    @Override
    public float getTotalSumBasket() {
        // Returns the unrounded float total; the widget rounds it only when displaying it.
        return App.getBasket().getTotalPrice();
    }

    /**
     * Loads regions and stores them in the Repository. A null body returns silently, and an
     * unsuccessful result shows its error description. onFailure only logs, so after a network
     * error the repository regions stay as they were.
     */
    public void getRegions() {
        ToLog("begin createTaskGetRegions");
        JSONObject params_obj = App.getDefaultPostParams();

        Call<RegionsResult> call = App.getApi().getRegionsItems(params_obj.toJSONString());
        call.enqueue(new Callback<RegionsResult >() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                ToLog("begin onResponse createTaskGetRegions");
                RegionsResult result = response.body();
                if(result == null) {
                    return;
                }
                ToLog("result: " + result.toString());

                if (!result.success) {
                    MessageManager.showErrorDialog(MainActivity.this, result.errDescription);
                    return;
                }

                Repository.setRegions(result.getRegionsList());
                // After each successful load, a region with id 0 meaning "no district, self-pickup
                // assumed" is appended to the list just stored, so it always appears last.
                Repository.getRegions().add(new Region(0, "Нет района - предполагается самовывоз", 0.0f, 0.0f, "нет", ""));
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                ToLog("begin onFailure: " + t.getMessage());
            }
        });
    }
}
