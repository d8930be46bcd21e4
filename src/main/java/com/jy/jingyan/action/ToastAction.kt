/*
 * Shows a short toast with the given text through the application context that Utils holds.
 */
package com.jy.jingyan.action

import android.widget.Toast
import com.blankj.utilcode.util.Utils

/**
 * 吐司意图
 */
interface ToastAction {

    fun toast(text: CharSequence?) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show()
    }
}
