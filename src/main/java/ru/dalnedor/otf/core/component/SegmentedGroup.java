/*
 * Styles the RadioButton children of a RadioGroup by giving each one a two-state background and a
 * text colour list. The checked state uses tintColor with checkedTextColor, and every other state
 * uses the unchecked pair. Colours are applied only when one of the setters runs, and only to
 * children present at that moment. Buttons added later keep their own look until the next setter
 * call.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Radio buttons drawn as segments: the checked one in the tint colours, the others in the
 * unchecked ones.
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Defaults, used until the matching setter is called.
     */
    private int tintColor = Color.GRAY, checkedTextColor = Color.WHITE;
    private int unCheckedTintColor = Color.WHITE, unCheckedTextColor = Color.BLACK;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        updateBackground();
    }

    public void setUnCheckedTintColor(int unCheckedTintColor, int unCheckedTextColor) {
        this.unCheckedTintColor = unCheckedTintColor;
        this.unCheckedTextColor = unCheckedTextColor;
        updateBackground();
    }

    private void updateBackground() {
        // A state list takes the first entry that fits, so the checked set must come before the
        // empty set, which fits every state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        for (int i = 0; i < getChildCount(); i++) {
            // Children that are not RadioButtons are left untouched.
            if (!(getChildAt(i) instanceof RadioButton)) continue;
            RadioButton button = (RadioButton) getChildAt(i);
            // Each button gets its own drawable, since one drawable holds the bounds and state of
            // a single view.
            StateListDrawable background = new StateListDrawable();
            background.addState(states[0], new ColorDrawable(tintColor));
            background.addState(states[1], new ColorDrawable(unCheckedTintColor));
            button.setBackground(background);
            button.setTextColor(new ColorStateList(states, new int[]{checkedTextColor, unCheckedTextColor}));
        }
    }
}
