// Stand-in for AndroidProject's widget library (com.hjq.widget): a switch whose checked and unchecked
// colours are set by setColor.
package com.hjq.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int checkedColor, int uncheckedColor) {
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, uncheckedColor});
        setThumbTintList(colors);
        setTrackTintList(colors);
    }
}
