/*
 * AppCompatEditText with only the layout-inflation constructor; it adds no behaviour.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextOTF extends AppCompatEditText {

    public EditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
