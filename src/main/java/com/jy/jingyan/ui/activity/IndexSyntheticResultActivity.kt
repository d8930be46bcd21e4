/*
 * Plays a video whose address is read from MMKV and lets the user download that video to a local
 * file. initView reads the stored address, sets up a looping player and wires the save button to
 * onSaveVideo. onSaveVideo asks CommonUtil for a target file and starts an EasyHttp download whose
 * listener shows a dialog while it runs and sets isSaved once it succeeds. After that, further
 * taps only show a toast. onPause, onResume and onDestroy pause, resume and release the player in
 * step with the activity.
 */
package com.jy.jingyan.ui.activity

import android.view.View
import android.webkit.MimeTypeMap

import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.model.HttpMethod
import com.hjq.shape.view.ShapeButton
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.ui.video.EmptyControlVideo
import com.jy.jingyan.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mmkv.MMKV

import java.io.File

/**
 *   @Description:     合成视频播放界面
 */
class IndexSyntheticResultActivity : AppActivity() {

    /**
     * Resolved on first use rather than at construction, so findViewById runs only when initView
     * or a lifecycle callback first touches the player; the !! throws if the layout lacks this
     * view.
     */
    private val mGSYVideoPLayerView: EmptyControlVideo by lazy {
        findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!
    }
    private val kv: MMKV = MMKV.defaultMMKV()
    private val mBtnSaveVideoView: ShapeButton by lazy { findViewById<ShapeButton>(R.id.btn_save_video)!! }
    /**
     * Set only in onComplete of a finished download and never reset, so after one successful save
     * every later tap on this screen shows a toast instead of downloading again.
     */
    private var isSaved = false


    override fun onPause() {
        super.onPause()
        mGSYVideoPLayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        mGSYVideoPLayerView.onVideoResume(false)
    }

    /**
     * The address read here is captured by the save button's click handler, so the download
     * fetches the same URL that is being played.
     */
    override fun initView() {
        // MMKV获取转换后的视频路径
        val transformVideoUrl = kv.getString("MMKV_TRANSFORM_VIDEO_URL", "")
        //播放模式
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        // 播放循环
        mGSYVideoPLayerView.isLooping = true
        // 不使用旋转工具
        mGSYVideoPLayerView.setNeedOrientationUtils(false)

        //显示title
        mGSYVideoPLayerView.titleTextView?.visibility = View.VISIBLE

        //设置播放URL
        mGSYVideoPLayerView.setUp(transformVideoUrl, true, null)

        //开始播放
        mGSYVideoPLayerView.startPlayLogic()

        //使用自动全屏尺寸，不用宽高配置
        mGSYVideoPLayerView.setAutoFullWithSize(true)

        mBtnSaveVideoView.setOnClickListener {
            if (isSaved) {
                toast("已保存到相册")
            } else {
                onSaveVideo(transformVideoUrl!!)
            }
        }
    }

    /**
     * 保存视频
     */
    private fun onSaveVideo(videoSaveUrl: String) {

        val fileExtensionFromUrl: String = MimeTypeMap.getFileExtensionFromUrl(videoSaveUrl)// 获取视频扩展
        // The base name is the current time in milliseconds, so a value of 1234 with extension mp4
        // gives 1234.mp4. Repeated saves of one URL therefore get distinct names unless they fall
        // in the same millisecond.
        val fileName = System.currentTimeMillis().toString() + "." + fileExtensionFromUrl// 获取视频全称
        val fileObj = CommonUtil.onGetDownLoadFileObj(context, fileName)

        // A null file means no writable target could be obtained, so no request is sent and the
        // user only sees a failure toast.
        if (fileObj != null) {
            EasyHttp.download(this)
                .method(HttpMethod.GET)
                .file(fileObj)
                .url(videoSaveUrl)
                .listener(object : OnDownloadListener {
                    override fun onStart(file: File?) {
                        // This dialog stays up until onEnd hides it.
                        showDialog()
                        // 下载开始
                    }

                    override fun onProgress(file: File?, progress: Int) {

                    }

                    override fun onComplete(file: File) {
                        // 下载完成
                        toast("保存到相册成功")
                        // Only a completed download sets the flag. An error leaves it false, so
                        // the user can tap again to retry.
                        isSaved = true
                    }

                    override fun onError(file: File?, e: Exception) {
                        // 下载出错
                        toast("保存失败")
                    }

                    override fun onEnd(file: File?) {
                        // 下载结束（不管是成功还是失败）
                        hideDialog()
                    }
                }).start()
        } else {
            LogUtils.w("获取可写入文件失败！")
            toast("视频下载失败")
        }
    }


    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mGSYVideoPLayerView.release()
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_index_synthetic_result
    }
}
