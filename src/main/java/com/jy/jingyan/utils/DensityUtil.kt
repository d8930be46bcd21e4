/*
 * Converts dp to whole pixels, using system metrics when there is no context; 10 dp at density
 * 2.75 gives 27.5 + 0.5, truncated to 28.
 */
package com.jy.jingyan.utils

import android.content.Context
import android.content.res.Resources

object DensityUtil {

    /**
     * dp 转 px
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }
}
