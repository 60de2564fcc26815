/*
 * Colours the button from ColorManager when it is inflated, with the accent colour as background
 * and the accent text colour for the label; only the layout-inflation constructor exists.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

/**
 * A button in the app's accent colours.
 */
public class ButtonOTF extends AppCompatButton {

    public ButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ColorManager.getAccentColor(context));
        setTextColor(ColorManager.getAccentTextColor(context));
    }
}
