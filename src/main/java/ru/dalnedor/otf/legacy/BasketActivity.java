package ru.dalnedor.otf.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.dalnedor.otf.MainBottomActivity;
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

    /**
     * A placed order (OrderActivity, started by BasketFragment's Next) closes the screen, so the
     * legacy screen's own onActivityResult redraws its toolbar basket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MainBottomActivity.RESULT_GO_TO_CATALOG) finish();
    }
}
