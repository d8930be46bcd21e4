/*
 * Shows the original and the transformed picture from the last cartoon transform. The result is
 * parsed from JSON saved under MMKV_CARTOON_RESULT, and Glide loads its old_url and res_url into
 * the two image views.
 */
package com.jy.jingyan.ui.activity

import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.glide.GlideApp
import com.tencent.mmkv.MMKV

/**
 * 漫画转换结果：原图与转换后的图片
 */
class CartoonTransformResultActivity : AppActivity() {

    private val mIvOldView: ImageView by lazy { findViewById(R.id.iv_cartoon_old) }
    private val mIvResultView: ImageView by lazy { findViewById(R.id.iv_cartoon_result) }

    override fun getLayoutId(): Int = R.layout.cartoon_transform_result_activity

    override fun initView() {}

    override fun initData() {
        val result = JSONObject.parseObject(
            MMKV.defaultMMKV().getString("MMKV_CARTOON_RESULT", ""),
            AppApi.CartoonTransformApi.CartoonTransformResultBean::class.java
        )
        // Both loads go through GlideApp.with(this), so they follow this activity's lifecycle.
        GlideApp.with(this).load(result.old_url).into(mIvOldView)
        GlideApp.with(this).load(result.res_url).into(mIvResultView)
    }
}
