// Stand-in for XPopup (com.lxj.xpopup): a view laid over the activity's content by show(), with
// onCreate() called once, and a lifecycle that ends on a destroying dismiss.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    public boolean destroyOnDismiss = true;
    private boolean mCreated;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    protected abstract int getGravity();

    protected void onCreate() {}

    public BasePopupView show() {
        if (getParent() != null) return this;
        if (!mCreated) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, getGravity());
            android.view.View impl = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            impl.setClickable(true);
            addView(impl, params);
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!mCreated) {
            mCreated = true;
            onCreate();
        }
        mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
        return this;
    }

    /**
     * Removes the view at once with no animation, and nothing in this stub calls it on the back
     * key, unlike XPopup, which by default dismisses on back.
     */
    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        mLifecycle.setCurrentState(destroyOnDismiss ? Lifecycle.State.DESTROYED : Lifecycle.State.CREATED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }
}
