/*
 * Builds its own children in code: a minus button, a value label and a plus button, side by side
 * in the LinearLayout. Both buttons go through step, which checks the bounds, updates the label
 * through setValue and then reports the new value and the direction to the listener if one is set.
 */
package ru.dalnedor.otf.core.component.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "-", the value, "+". The value stays within 0..max on taps; setValue takes any value and does
 * not call the listener.
 */
public class NumberPicker extends LinearLayout {

    public enum ActionEnum {INCREMENT, DECREMENT}

    public interface OnValueChangedListener {
        void onValueChanged(int value, ActionEnum action);
    }

    private final TextView tvValue;
    /**
     * max defaults to 99; setMax does not clamp a value already shown.
     */
    private int value, max = 99;
    private OnValueChangedListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        Button btnMinus = new Button(context);
        btnMinus.setText("-");
        btnMinus.setOnClickListener(v -> step(-1, ActionEnum.DECREMENT));
        addView(btnMinus);

        tvValue = new TextView(context);
        // Keeps the label at least two ems wide, so one- and two-digit values take the same space.
        tvValue.setMinEms(2);
        tvValue.setGravity(Gravity.CENTER);
        addView(tvValue);

        Button btnPlus = new Button(context);
        btnPlus.setText("+");
        btnPlus.setOnClickListener(v -> step(1, ActionEnum.INCREMENT));
        addView(btnPlus);

        // Shows 0 from the start; setValue never calls the listener.
        setValue(0);
    }

    private void step(int delta, ActionEnum action) {
        // At value 0 a minus tap tries -1 and is ignored; at 99 with max 99 a plus tap tries 100
        // and is ignored.
        if (value + delta < 0 || value + delta > max) return;
        setValue(value + delta);
        // The listener gets the value after the update, together with the direction of the tap.
        if (listener != null) listener.onValueChanged(value, action);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        this.value = value;
        tvValue.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
