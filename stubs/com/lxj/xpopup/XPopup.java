// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: builds a popup view.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public final class XPopup {
    public static final class Builder {
        private boolean mDestroyOnDismiss;

        public Builder(Context context) {}

        /** The popup is shown at the bottom of the activity; the keyboard does not move it. */
        public Builder moveUpToKeyboard(boolean moveUp) {
            return this;
        }

        public Builder isDestroyOnDismiss(boolean destroy) {
            mDestroyOnDismiss = destroy;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.destroyOnDismiss = mDestroyOnDismiss;
            return popup;
        }
    }
}
