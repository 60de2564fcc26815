package ru.dalnedor.otf.legacy;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ru.dalnedor.otf.core.App;

/**
 * Base activity of the legacy screens: ToLog writes to the debug log while isTest is set.
 */
public class LogActivity extends AppCompatActivity {
    protected boolean isTest;

    protected void ToLog(String message) {
        if (isTest) {
            Log.d(App.PREFIX_TAG_TEST + getClass().getSimpleName(), message);
        }
    }
}
