/*
 * Invisible helper that asks the phone's camera app to write a photo into a new file in the cache
 * directory. The file is shared through the FileProvider authority made of the package name plus
 * ".provider", and its path is returned. start launches the helper for a result. It calls
 * onSelected with the file, or onError when no camera app exists. A cancelled or empty shot calls
 * neither.
 */
package com.jy.jingyan.ui.activity

import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.hjq.base.BaseActivity
import com.jy.jingyan.app.AppActivity
import java.io.File

/**
 * 拍照：交给手机的相机应用，把拍好的图片文件返回
 */
class CameraActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_OUT_FILE = "file"
        private const val INTENT_KEY_OUT_ERROR = "error"

        fun start(activity: BaseActivity, listener: OnCameraListener) {
            activity.startActivityForResult(Intent(activity, CameraActivity::class.java)) { resultCode, data ->
                val path = data?.getStringExtra(INTENT_KEY_OUT_FILE)
                if (resultCode == RESULT_OK && path != null) {
                    listener.onSelected(File(path))
                } else {
                    data?.getStringExtra(INTENT_KEY_OUT_ERROR)?.let { listener.onError(it) }
                }
            }
        }
    }

    override fun getLayoutId(): Int = 0

    override fun initView() {}

    override fun initData() {
        val file = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.provider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (intent.resolveActivity(packageManager) == null) {
            // With no camera app to handle the intent, the helper returns an error message at once
            // instead of the file.
            setResult(RESULT_CANCELED, Intent().putExtra(INTENT_KEY_OUT_ERROR, "没有可用的相机"))
            finish()
            return
        }
        startActivityForResult(intent) { resultCode, _ ->
            if (resultCode == RESULT_OK && file.length() > 0) {
                setResult(RESULT_OK, Intent().putExtra(INTENT_KEY_OUT_FILE, file.path))
            }
            finish()
        }
    }

    /**
     * 拍照监听
     */
    interface OnCameraListener {

        fun onSelected(file: File)

        fun onError(details: String)
    }
}
