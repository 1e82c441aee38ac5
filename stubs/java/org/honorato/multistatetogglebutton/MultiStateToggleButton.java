// Stand-in for org.honorato.multistatetogglebutton.MultiStateToggleButton: one button per
// element; a tap selects it and reports its index, setValue selects without reporting.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {
    private int pressedColorRes = android.R.color.darker_gray;
    private int releasedColorRes = android.R.color.white;
    private int value = -1;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setElements(CharSequence[] elements) {
        removeAllViews();
        for (int i = 0; i < elements.length; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(elements[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(index);
                    if (listener != null) {
                        listener.onValueChanged(index);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setValue(value);
    }

    public void setColorRes(int pressedColorRes, int releasedColorRes) {
        this.pressedColorRes = pressedColorRes;
        this.releasedColorRes = releasedColorRes;
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            button.setBackgroundResource(i == value ? pressedColorRes : releasedColorRes);
            button.setTextColor(i == value ? Color.WHITE : Color.BLACK);
        }
    }
}
