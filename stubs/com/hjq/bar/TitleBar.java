// Stand-in for TitleBar (com.hjq.bar), which no registry here serves: a left, a title and a right text
// (attributes leftTitle, title, rightTitle) whose clicks reach an OnTitleBarListener.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private OnTitleBarListener mListener;

    /**
     * Only this XML constructor exists; the library's TitleBar also has one taking just a Context.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = {"leftTitle", "title", "rightTitle"};
        int[] gravities = {Gravity.START, Gravity.CENTER, Gravity.END};
        for (int i = 0; i < 3; i++) {
            int attr = getResources().getIdentifier(names[i], "attr", context.getPackageName());
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
            TextView view = new TextView(context);
            view.setText(array.getText(0));
            array.recycle();
            view.setPadding(32, 0, 32, 0);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(i == 1 ? 18 : 15);
            int index = i;
            view.setOnClickListener(v -> click(index));
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravities[i] | Gravity.CENTER_VERTICAL));
        }
    }

    private void click(int index) {
        if (mListener == null) return;
        if (index == 0) mListener.onLeftClick(this);
        else if (index == 1) mListener.onTitleClick(this);
        else mListener.onRightClick(this);
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }
}
