/*
 * Shows a welcome screen with a splash image loaded through Glide, the stored welcome text, and a
 * next button tinted with the accent colors. Pressing next starts MainBottomActivity as the root
 * of a new task and forwards this activity's intent extras to it, where they reach the first
 * catalog fragment.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;

public class WelcomeActivity extends AppCompatActivity{

    private TextView tvWelcome;
    private ImageView ivBackground;
    private Button btnNext;
    private TextView tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        tvWelcome = findViewById(R.id.tvWelcome);
        ivBackground = findViewById(R.id.ivBackground);
        btnNext = findViewById(R.id.btnNext);
        tvNext = findViewById(R.id.tvNext);

        Glide.with(this).load(Settings.getSplashImage(this)).centerCrop().into(ivBackground);


        tvWelcome.setText(StorageSettingAppManager.getWelcomeText());

        setColors();


        btnNext.setOnClickListener(v -> {
            Intent intent = new Intent(WelcomeActivity.this, MainBottomActivity.class);
            // Clearing the task removes this screen, so pressing back from the main screen cannot
            // return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           if(getIntent().getExtras() != null){
               intent.putExtras(getIntent().getExtras());
           }
            startActivity(intent);

        });

    }


    /**
     * Dark status-bar icons are requested on API 23 and later only when the primary color is
     * light, as in MainBottomActivity; the label takes the accent text color and the button
     * background the accent color.
     */
    private void setColors() {
        if(!Utils.isColorDark(ColorManager.getPrimaryColor(this))){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        tvNext.setTextColor(ColorManager.getAccentTextColor(this));
        btnNext.getBackground().setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
    }
}
