/*
 * Sets up the libraries the app depends on when the process starts: Utils, the activity tracker,
 * Fresco with buffer memory chunks, MMKV and the HTTP server address.
 */
package com.jy.jingyan.app

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.hjq.http.EasyConfig
import com.jy.jingyan.R
import com.jy.jingyan.manager.ActivityManager
import com.jy.jingyan.store.DataViewModel
import com.tencent.mmkv.MMKV

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        ActivityManager.getInstance().init(this)
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build()
        )
        MMKV.initialize(this)
        EasyConfig.getInstance().setServer(getString(R.string.server_url))
        // This must follow MMKV.initialize, because restore reads the saved token through
        // MMKV.defaultMMKV and sends it as a request header.
        DataViewModel.restore()
    }
}
