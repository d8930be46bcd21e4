// Stand-in for AndroidProject's base library (com.hjq.base): dialog animation styles.
package com.hjq.base.action;

public interface AnimAction {
    int ANIM_IOS = android.R.style.Animation_Dialog;
}
