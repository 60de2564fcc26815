/*
 * Application class that sets up process-wide services at start-up and hands them out through
 * static getters. onCreate stores the instance first, then sets the default locale, analytics,
 * Firebase and settings storage. It then builds an OkHttp client with logging, JSON header and
 * body-rebuilding interceptors plus a connectivity interceptor, and wraps it in a Retrofit API
 * whose Gson reads booleans from numbers or strings. getApi and getServiceApp depend on onCreate
 * having run, while the task manager, basket and Facebook logger are created on first request. The
 * class also holds shared string keys for templates, view controllers and colour attributes, and
 * helpers for network checks, default POST parameters and dp-to-pixel conversion.
 */
package ru.dalnedor.otf.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.simple.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.API;
import ru.dalnedor.otf.core.webService.ServiceApp;
import ru.dalnedor.otf.core.webService.WebServiceApp;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.model.ConnectivityInterceptor;

public class App extends MultiDexApplication {
    /**
     * Holds the running application; it is null until onCreate assigns it, so every static helper
     * that calls getInstance needs onCreate to have started.
     */
    private static App singletonKK;

    /**
     * Picks the identifier in this order: APP_ID if it is non-empty, else the saved city if
     * non-empty, else the package name. For example, with APP_ID empty and a stored city "X", the
     * result is "X"; with both empty it is the package name.
     */
    public static String getAppID() {
        if(Settings.getCity(App.getInstance()).isEmpty()) {
            if (APP_ID.isEmpty()) return getInstance().getPackageName();
            else return APP_ID;
        }else {
            if (APP_ID.isEmpty()) return Settings.getCity(App.getInstance());
            else return APP_ID;
        }
    }

    /**
     * Empty by default, which makes getAppID, getDefaultPostParams and getServiceApp fall back to
     * the package name or city.
     */
    private static String APP_ID = "";

    private static final String TAG_TEST = "otf_App";
    public static final int CODE_ACTIVITY_ABOUT_US = 2;
    public static final int CODE_ACTIVITY_CATALOG_PRODUCTS = 3;
    public static final int CODE_ACTIVITY_BASKET = 4;
    public static final int CODE_ACTIVITY_BLANK_ORDER = 5;
    public static final int CODE_ACTIVITY_SELECT_ADDITIONAL_PRODUCT = 9;
    public static final int CODE_ACTIVITY_CONSTRUCTOR = 10;
    public static final int CODE_ACTIVITY_SELECT_REGION = 11;

    public enum TASK_CODE {
        GET_STOCK_ITEMS,
        UPDATE_BASKET,
        GET_CONFIGURTION_APP,
        GET_AVAIABLE_TIME,
        CREATE_ORDER
    }

    /**
     * шаблоны TSNTemplated...
     */
    public static final String NAME_TEMPLATE_MENU_TABLE_VIEW_CELL = "TSNTemplatedMenuTableViewCell";
    public static final String NAME_TEMPLATE_MENU_LABEL = "TSNTemplatedMenuLabel";
    public static final String NAME_TEMPLATE_MENU_TABLE_VIEW = "TSNTemplatedMenuTableView";

    public static final String NAME_TEMPLATE_NAVIGATION_BAR = "TSNTemplatedNavigationBar";
    public static final String NAME_TEMPLATE_NAVIGATION_BAR_ITEM_BASKET = "TSNTemplatedNavigationItem";
    public static final String NAME_TEMPLATE_ORDER_TIME_BTN = "TSNTemplatedOrderTimeButton";

    public static final String NAME_TEMPLATE_ROOT_COLLECTION = "TSNTemplatedRootCollectionView";
    public static final String NAME_TEMPLATE_BUTTON = "TSNTemplatedButton";
    public static final String NAME_TEMPLATE_PRODUCT_TABLE_VIEW_CELL = "TSNTemplatedProductListInfoTableViewCell";
    public static final String NAME_TEMPLATE_PRODUCT_TABLE_VIEW_INFO = "TSNTemplatedProductListInfoView";

    public static final String NAME_TEMPLATE_SWITCH = "TSNTemplatedSegmentedControl";
    public static final String NAME_TEMPLATE_BASKET_PRODUCT_TABLE_VIEW = "TSNTemplatedBasketProductTableViewCell";
    public static final String NAME_TEMPLATE_BASKET_FIELDS = "TSNTemplatedBasketOrderInformationTableViewCell";
    public static final String NAME_TEMPLATE_BASKET_PROMO_CODE = "TSNTemplatedBasketPromoCodeTableViewCell";
    public static final String NAME_TEMPLATE_BASKET_GIFT_VIEW = "TSNTemplatedBasketGiftProductTableViewCell";
    public static final String NAME_TEMPLATE_BASKET_ADDITIONAL_BTN = "TSNTemplatedBasketAdditionalProductTableViewCell";

    public static final String NAME_TEMPLATE_SUCCESS_ORDER = "TSNTemplatedSuccessOrderViewController";
    public static final String NAME_TEMPLATE_SEPARATOR_VIEW = "TSNTemplatedSeparatorView";

    public static final String NAME_TEMPLATE_BASKET_BTN_INCREASE = "TSNTemplatedIncreaseCountButton";
    public static final String NAME_TEMPLATE_BASKET_BTN_DECREASE = "TSNTemplatedDecreaseCountButton";
    public static final String NAME_TEMPLATE_BASKET_FIELD_COUNT = "TSNTemplatedCountLabel";

    public static final String NAME_TEMPLATE_ORDER_CAPTION_SECTION = "TSNTemplatedOrderTableView";
    public static final String NAME_TEMPLATE_ORDER_DESCRIPTION_LABEL = "TSNTemplatedDescriptionLabel";

    public static final String NAME_TEMPLATE_PURCHASES_BTN_REPEAT = "TSNTemplatedPurchaseButtonTableViewCell";
    public static final String NAME_TEMPLATE_PURCHASES_ORDER_INFO = "TSNTemplatedPurchaseOrderInfoTableViewCell";

    public static final String NAME_VIEW_CONTROLLER_MENU = "menuViewController";
    public static final String NAME_VIEW_CONTROLLER_ABOUT_US = "aboutUsViewController";
    public static final String NAME_VIEW_CONTROLLER_PURCHASES = "purchasesViewController";
    public static final String NAME_VIEW_CONTROLLER_CALL_US = "callUsViewController";
    public static final String NAME_VIEW_CONTROLLER_CONSTRUCTOR = "constructorViewController";
    public static final String NAME_VIEW_CONTROLLER_STOCKS_LIST = "stockListViewController";
    public static final String NAME_VIEW_CONTROLLER_BONUS_PRODUCTS = "bonusesProductsViewController";

    public static final String NAME_ATTR_CUSTOM_TINT_COLOR = "customTintColor";
    public static final String NAME_ATTR_CUSTOM_TITLE_COLOR = "customTitleColor";
    public static final String NAME_ATTR_CUSTOM_BAR_TINT_COLOR = "customBarTintColor";
    public static final String NAME_ATTR_CUSTOM_SELECTED_COLOR = "customSelectedColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PROPERTY_BACKGROUND = "customPropertyViewBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PROPERTY_TEXT = "customPropertyTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_DESCRIPTION = "customDescriptionTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_NAME = "customNameTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_TITLE = "customTitleTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_ADDITIONAL_INFO = "customAdditionalInformationTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_BTN_BUY = "customBuyButtonTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_STATUS = "customStatusTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_SECTION = "customSectionViewTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_LABEL = "customDescriptionLabelTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_DATE = "customDateTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_TITLE_ORDER = "customOrderTitleTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_BTN_CREATE = "customTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_TITLE_PRICE = "customPriceTitleTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_VALUE_PRICE = "customPriceValueTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_VALUE_LABEL = "customValueLabelTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_TABLE_VIEW = "customTableViewBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_SECTION = "customSectionViewBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACK_DEL_BTN = "customDeleteButtonBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BORDER_DEL_BTN = "customDeleteButtonBorderColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TINT_DEL_BTN = "customDeleteButtonTintColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE_TEXT = "customPriceTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE_BACKGROUND = "customPriceBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_PRICE = "customPriceTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BORDER_COUNT_FIELD = "customBorderColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_COUNT_PRODUCT_TEXT = "customCountTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_TEXT_PRICE = "customPriceTextColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BTN_TEXT_PROMO_CODE = "customButtonTintColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_GIFT_PLACEHOLDER = "customGiftMessagePlaceholderTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_GIFT_VALUE_TEXT = "customGiftMessageTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_ARROW_BACK = "customArrowBackgroundColor";

    public static final String NAME_ATTR_CUSTOM_COLOR_BACKGROUND_BTN_BUY = "customBuyButtonBackgroundColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_WEIGHT_TEXT = "customWeightTextColor";
    public static final String NAME_ATTR_CUSTOM_COLOR_BACKGROUND_WEIGHT = "customWeightContainerBackgroundColor";

    public static final String PREFIX_TAG_TEST = "otf_";
    /**
     * Created in onCreate, and recreated by getTaskManager if it is ever null.
     */
    private static ITaskManager taskManager;

    private static API api;
    private static Basket mBasket;
    private AppEventsLogger facebookLogger;
    private Retrofit retrofit;
    /**
     * Built lazily by getServiceApp, which onCreate calls before Retrofit reads
     * ServiceApp.BASE_URL.
     */
    private static WebServiceApp serviceApp;

    public static App getInstance(){
        return singletonKK;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Assigned before anything else because getServiceApp and isDebuggable, both reached later
        // in this method, call getInstance.
        singletonKK = this;
        // Sets the JVM default locale for the whole process, so later default-locale formatting
        // uses Russian conventions.
        Locale.setDefault(new Locale("ru", "RU"));
        initYandexMetrica();
        taskManager = new TaskManager();


        FirebaseApp.initializeApp(this);

        StorageSettingAppManager.initInstance(this);

        // Application interceptors run in the order added, so the connectivity interceptor added
        // here runs after logging, header setting and body rebuilding.
        OkHttpClient.Builder client = App.getOkHttpClientBuilder();
        client.addInterceptor(new ConnectivityInterceptor(getBaseContext()));
        OkHttpClient clientInstance = client.build();
        GsonBuilder builder =
                new GsonBuilder();
        // The adapter is registered for both the boxed and primitive type, so fields declared
        // either way accept 0/1 and "true"/"1" from the server.
        builder
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only fields marked with Gson's Expose annotation are serialised or deserialised;
        // unannotated model fields are ignored.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();

        // Called for its side effect of creating the web-service object and choosing its base URL
        // before the Retrofit builder below is set up.
        getServiceApp();
        retrofit = new Retrofit.Builder()
                .baseUrl(ServiceApp.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(clientInstance)
                .build();

        api = retrofit.create(API.class);

        EmojiManager.install(new IosEmojiProvider());
        // The token is only logged as received; its value is not stored or sent anywhere here.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    Log.d("OTF_Firebase", "Firebase token received");
                });

        // NotificationChannel exists only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name plus ".promo", so each build flavour with its own
            // package gets its own channel.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName() + ".promo",
                    getString(R.string.notifications_chanel_promo),
                    NotificationManager.IMPORTANCE_DEFAULT );
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void initYandexMetrica() {
        // Metrica is activated only when the key resource is non-empty; with an empty key no crash
        // reporting or activity tracking is set up.
        if(!this.getResources().getString(R.string.app_metrica_key).isEmpty()) {
            Log.d(TAG_TEST, "Инициализируем метрику яндекса");
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(this.getResources().getString(R.string.app_metrica_key)).withCrashReporting(true)
                    .withNativeCrashReporting(true).build();
            YandexMetrica.activate(getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(this);
        }
    }

    /***
     * Получает логгер для отслеживания событий
     */
    public AppEventsLogger getFacebookLogger(){
        // Created on the first call and reused afterwards, so every caller logs through the same
        // instance.
        if(facebookLogger == null){
            facebookLogger = AppEventsLogger.newLogger(this);
        }
        return facebookLogger;
    }

    /***
     * Получает методы для получения данных из сети
     */
    public static API getApi() {
        // Returns the Retrofit interface built in onCreate; before that it is null.
        return api;
    }

    /***
     * Получает менеджер задач
     */
    public static ITaskManager getTaskManager(){
        if(taskManager == null){
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    /***
     * Проверка на подключение к сети
     */
    public static boolean hasConnection(Context context) {
        // Checks Wi-Fi first, then mobile, then whatever network is active, returning true on the
        // first that reports connected and false only when none does.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * данные для post запросов
     */
    public static JSONObject getDefaultPostParams() {
        // Uses APP_ID when set, else the package name; unlike getAppID it ignores the saved city.
        String app = APP_ID;
        if(APP_ID.isEmpty()) app = getInstance().getPackageName();
        JSONObject jo = new JSONObject();
        jo.put("appID", app);
        jo.put("platform_type", "android");
        return jo;
    }

    /***
     * Создаем клинет для отправки запросов
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Full request and response bodies are logged only in debuggable builds; release
            // builds log nothing.
            interceptor.setLevel(isDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Because this logger is the first application interceptor, it logs the request before
            // the headers and POST rebuild below are applied.
            builder.addInterceptor(interceptor);
            builder.addInterceptor(chain -> {
                Request original = chain.request();                                                                                        // Request customization: add request headers
                HttpUrl originalHttpUrl = original.url();

                // Rebuilds the URL with no changes, so the request keeps its original address.
                HttpUrl url = originalHttpUrl.newBuilder()
                        .build();

                // header() replaces any existing Content-Type and Accept values rather than adding
                // a second copy.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .url(url);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            });

            builder.addInterceptor(chain -> {
                Request request = chain.request();
                // Passing an empty suffix keeps the body content as it was, but the request is
                // still rebuilt as a POST.
                request = interceptRequest(request,"");

                return chain.proceed(request);
            });
            return builder;
        } catch (Exception e) {
            // Any failure while building the client is rethrown unchecked, so callers need no
            // checked-exception handling.
            throw new RuntimeException(e);
        }
    }

    private static boolean isDebuggable() {
        App app = getInstance();
        // Returns false when the application is not yet created, so logging stays off in that
        // case.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * пересобирает запрос как POST, дописывая строку к телу
     */
    public static Request interceptRequest(Request request, String newBody) throws IOException {
        // Copies the existing body into a buffer, appends newBody in the platform default charset,
        // then reads the whole buffer back as UTF-8 and sends it with the original content type as
        // a POST.
        final Buffer requestBody = new Buffer();
        request.body().writeTo(requestBody);
        requestBody.writeString(newBody, Charset.defaultCharset());
        RequestBody newBodyString = RequestBody.create(request.body().contentType(), requestBody.readUtf8());
        request = request.newBuilder().post(newBodyString).build();
        return request;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5, and 16 dp at density 2.0 gives
     * 32.5, truncated to 32.
     */
    public static int GetPixelsFromDp(float dip) {
        return (int) (dip * App.getInstance().getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * ресурс для работы с web и данными сервиса: запросы, конфигурации
     */
    public static WebServiceApp getServiceApp() {
        // Configured only on the first call; later calls return the same object without touching
        // the URLs again.
        if(serviceApp == null){
            serviceApp = new WebServiceApp();
            WebServiceApp.setBaseUrlDev("https://test.backend.example/apifrontend/v2/");
            WebServiceApp.setBaseUrlMaster("https://auth.backend.example/apifrontend/v2/");

            String app = APP_ID;
            if(APP_ID.isEmpty()) app = getInstance().getPackageName();
            // The flag passed is true when the identifier does not contain "ru.dalnedor.otf". For
            // example, the package "ru.dalnedor.otf.demo" passes false.
            WebServiceApp.setBaseUrl(!app.contains("ru.dalnedor.otf"));
        }
        return serviceApp;
    }

    /**
     * Writes booleans as JSON true/false, but reads them leniently from several token types.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Peeks first so the matching reader method is chosen without consuming the token.
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any non-zero number is true: 0 gives false, while 1 and 2 give true.
                    return in.nextInt() != 0;
                case STRING:
                    String s = in.nextString();
                    // Only "1" and "true" (in any case) count as true; any other string, such as
                    // "yes" or "0", gives false.
                    if (s.equalsIgnoreCase("1") ||
                            s.equalsIgnoreCase("true")) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek + "----"+in.nextString());
            }
        }
    };

    /**
     * корзина
     */
    public static Basket getBasket() {
        // Created on first use and then shared, so all screens see the same basket until the
        // process ends.
        if(App.mBasket == null)  App.mBasket = new Basket();
        return App.mBasket;
    }

    /**
     * последний заказ
     */
    public static CreateOrderResult lastOrder = null;
}
