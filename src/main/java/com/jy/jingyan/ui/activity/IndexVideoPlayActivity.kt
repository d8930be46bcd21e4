/*
 * Plays one video chosen from a list and remembers how far the user watched it. initView parses
 * the video's details from a JSON string stored in MMKV and prepares a reusable bottom popup that
 * the transform button opens. It then configures the looping player and starts playback through
 * initVideoPlay. onPause stores the current position under a key that includes the video id, and
 * initVideoPlay seeks to that position before starting, so playback continues where it stopped.
 */
package com.jy.jingyan.ui.activity

import android.view.View

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.shape.view.ShapeButton
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.ui.popup.IndexVideoPlayBottomPopup
import com.jy.jingyan.ui.video.EmptyControlVideo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mmkv.MMKV

/**

 *   @Description:     视频列表中 点击视频进入播放界面
 */
class IndexVideoPlayActivity : AppActivity() {
    private val mGSYVideoPLayerView: EmptyControlVideo by lazy {
        findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!
    }
    private val kv: MMKV = MMKV.defaultMMKV()
    /**
     * Assigned in initView. onPause and onResume read its id and video_file, so they depend on
     * initView having run first.
     */
    private lateinit var videoInfo: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean
    private val mBtnTransformView: ShapeButton by lazy { findViewById<ShapeButton>(R.id.btn_transform)!! }
    private lateinit var bottomPopup: BasePopupView

    override fun initView() {
        videoInfo = JSONObject.parseObject(
            kv.getString("MMKV_VIDEO_INFO", ""),
            AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean::class.java
        )

        // isDestroyOnDismiss(false) keeps the popup instance alive after dismissal, so each tap
        // shows the same popup built once from videoInfo.
        bottomPopup = XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .isDestroyOnDismiss(false)
            .asCustom(
                IndexVideoPlayBottomPopup(this, videoInfo)
            )
        mBtnTransformView.setOnClickListener {
            bottomPopup.show()
        }

        // 播放循环
        mGSYVideoPLayerView.isLooping = true
        // 不使用旋转工具
        mGSYVideoPLayerView.setNeedOrientationUtils(false)

        //显示title
        mGSYVideoPLayerView.titleTextView?.visibility = View.VISIBLE

        mGSYVideoPLayerView.setAutoFullWithSize(true)

        initVideoPlay(videoInfo.video_file)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.d("暂停播放")

        // MMKV存储视频播放位置，每个视频一个
        kv.putInt("MMKV_VIDEO_PLAYER_POSITION_${videoInfo.id}", mGSYVideoPLayerView.getPlayPosition())
        // The position is stored before the player pauses. For example, a video with id 7 is
        // stored under MMKV_VIDEO_PLAYER_POSITION_7, so each video keeps its own position.
        mGSYVideoPLayerView.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("恢复播放")

        // A finished video is set up again through initVideoPlay, which seeks to the last stored
        // position. A video that has not finished simply continues from where it was paused.
        if (mGSYVideoPLayerView.isCompletion) {
            LogUtils.d("initVideoPlay(videoInfo.video_file)")
            initVideoPlay(videoInfo.video_file)
        } else {
            LogUtils.d("mGSYVideoPLayerView.onVideoResume(false)")
            mGSYVideoPLayerView.onVideoResume(false)

        }
    }

    /**
     * 初始化 视频播放
     */
    private fun initVideoPlay(videoUrl: String) {
        //播放模式
        GSYVideoType.setShowType(4)

        // Defaults to 0, so playback starts from the beginning when no position has been saved for this
        // video.
        var playPosition = kv.getInt("MMKV_VIDEO_PLAYER_POSITION_${videoInfo.id}", 0)

        //设置播放URL
        mGSYVideoPLayerView.setUp(videoUrl, true, null)
        //设置播放位置
        mGSYVideoPLayerView.seekTo(playPosition)
        //开始播放
        mGSYVideoPLayerView.startPlayLogic()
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
        return R.layout.activity_index_video_play
    }
}
