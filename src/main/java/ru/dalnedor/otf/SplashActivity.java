/*
 * Starts five server requests at once and gives each a Load callback that stores its answer where
 * its readers look. A shared counter counts successful answers down, and the last one opens
 * WelcomeActivity with the launching intent's extras. The first failure, whether a transport
 * error, a missing body or an unsuccessful result, shows a non-cancellable dialog whose OK closes
 * the splash. Answers that arrive after that are still stored but can no longer open the next
 * screen. Retrofit delivers these callbacks on the main thread, so pending and failed are used
 * without locking.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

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
import ru.dalnedor.otf.core.listener.API;
import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * The launcher: loads the shop's settings, templates, navigation menu, colours, splash picture and
 * promo items, stores each where its readers look, then opens WelcomeActivity.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Has to equal the number of requests enqueued in onCreate, since only the success that brings
     * it to zero opens the next screen.
     */
    private int pending = 5;
    /**
     * Set by the first failure; it blocks the welcome screen and any further error dialogs.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        API api = App.getApi();
        // Some endpoints take the default parameters as a JSON string (data) and others as a
        // JSONObject (params).
        String data = App.getDefaultPostParams().toJSONString();
        JSONObject params = App.getDefaultPostParams();
        api.getControlSettingItems(data).enqueue(new Load<>(result -> {
            StorageSettingAppManager.saveSettings(result.getSettings());
            Repository.setTemplateValues(result.getTemplates());
        }));
        api.getNavigationMenuItems(params).enqueue(new Load<>(result -> Repository.setmNavigationMenuItemsCurrentProject(result.getItems())));
        api.getAppColor(params).enqueue(new Load<>(result -> ColorManager.saveColors(this, result.getColors())));
        api.getLaunchScreenImage(params).enqueue(new Load<>(result -> Settings.setSplashImage(this, result.getImage())));
        api.getPromoItems(data).enqueue(new Load<>(result -> Repository.setPromoItems(result.getItems())));
    }

    private interface Store<T> {
        void store(T result);
    }

    /**
     * Stores one answer; the last one opens the welcome screen, the first failure shows the error.
     */
    private class Load<T extends CommonResult> implements Callback<T> {
        private final Store<T> store;

        Load(Store<T> store) {
            this.store = store;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // The body is null for an answer with an HTTP error status, so the message shows the
            // code, e.g. "500".
            T body = response.body();
            if (body == null || !body.isSuccess()) {
                fail(body == null ? "Ошибка сервера: " + response.code() : body.getErrDescription());
                return;
            }
            // Stored before the countdown, so every answer is in place when the last success opens
            // WelcomeActivity.
            store.store(body);
            // A failed answer returns before this decrement, so pending never reaches zero after a
            // failure; failed also guards the opening.
            if (--pending == 0 && !failed) {
                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                // Forwards the launching intent's extras so they reach WelcomeActivity.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            fail(t.getLocalizedMessage());
        }
    }

    /**
     * Only the first failure shows a dialog; later failures are dropped.
     */
    private void fail(String message) {
        if (!failed) {
            failed = true;
            MessageManager.showCloseErrorDialog(this, message);
        }
    }
}
