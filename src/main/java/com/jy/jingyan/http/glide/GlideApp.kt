/*
 * Thin entry point that hands out Glide request managers tied to a fragment's or an activity's
 * lifecycle.
 */
package com.jy.jingyan.http.glide

import android.app.Activity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide 的入口
 */
object GlideApp {

    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
