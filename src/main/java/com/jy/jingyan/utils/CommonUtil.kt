/*
 * Image and file helpers. compressImage shrinks each picture into a new cached JPEG and reports
 * its Uri. onGetDownLoadFileObj names a file in the app's external movies directory.
 */
package com.jy.jingyan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object CommonUtil {

    private const val MAX_IMAGE_SIDE = 1280

    /**
     * 压缩图片：缩小到最长边不超过 1280 并以 JPEG 重新压缩到缓存目录，逐张回调新文件的 Uri
     */
    fun compressImage(context: Context, files: List<File>, callback: (index: Int, uri: Uri) -> Unit) {
        files.forEachIndexed { index, file ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sampleSize = 1
            // Doubles the decode step until the longest side fits. For a 4000×3000 photo: 4000/1
            // and 4000/2 are too large, and 4000/4 = 1000 fits, so sampleSize is 4.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2
            }
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            // The index in the name keeps files made in the same millisecond apart.
            val out = File(context.cacheDir, "compress_${System.currentTimeMillis()}_$index.jpg")
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            bitmap.recycle()
            callback(index, Uri.fromFile(out))
        }
    }

    /**
     * 保存视频用的文件，目录不可用时返回 null
     */
    fun onGetDownLoadFileObj(context: Context?, fileName: String): File? {
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: return null
        // mkdirs creates any missing parents; if the directory still cannot be made, null is
        // returned.
        return if (dir.exists() || dir.mkdirs()) File(dir, fileName) else null
    }
}
