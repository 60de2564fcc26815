package ru.dalnedor.otf.legacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.dalnedor.otf.fragment.BasketFragment;

/**
 * The basket screen of the legacy UI.
 */
public class BasketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new BasketFragment()).commit();
        }
    }
}
