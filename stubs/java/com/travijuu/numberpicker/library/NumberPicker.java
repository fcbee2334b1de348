// Stand-in for the number picker library (com.travijuu.numberpicker.library), which is not
// served here. A replacement built in code: a "-" button, the value, a "+" button. The buttons
// move the value between 1 and the max set, and report each change to the listener.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

    private final TextView valueView;
    private int value = 1;
    private int max = 1;
    private Interface.ValueChangedListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(valueView);
        addView(plus);
        valueView.setText(String.valueOf(value));
        minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lower bound is fixed at 1 in this stub, which has no setMin, unlike the
                // library's picker, whose minimum can be set.
                if (value > 1) {
                    change(value - 1, Enums.ActionEnum.DECREMENT);
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (value < max) {
                    change(value + 1, Enums.ActionEnum.INCREMENT);
                }
            }
        });
    }

    private void change(int newValue, Enums.ActionEnum action) {
        setValue(newValue);
        listener.valueChanged(value, action);
    }

    public void setValue(int value) {
        this.value = value;
        valueView.setText(String.valueOf(value));
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValueChangedListener(Interface.ValueChangedListener listener) {
        this.listener = listener;
    }
}
