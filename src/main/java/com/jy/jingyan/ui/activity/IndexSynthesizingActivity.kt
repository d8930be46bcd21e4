/*
 * Shows a waiting screen while a video merge finishes on the server, polling for the result.
 * initView reads the video record stored as JSON in MMKV, sizes the rounded cover from its aspect
 * ratio, starts an animated spinner and schedules onGetMergeResult every 5 seconds on one
 * background thread. A successful response stops polling, then either toasts the failure message
 * or stores the result URL in MMKV and opens IndexSyntheticResultActivity. onFail counts failures
 * and gives up on the 31st. onCloseExecutor is the single shutdown path, also reached from
 * onDestroy.
 */
package com.jy.jingyan.ui.activity

import android.graphics.Color
import android.net.Uri
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.model.HttpData
import com.tencent.mmkv.MMKV
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class IndexSynthesizingActivity : AppActivity() {

    /**
     * Counts failed requests only and is never reset, so the number logged at each tick stays the
     * same across ticks with no response.
     */
    internal var queryTimes = 0

    //定时查询
    private lateinit var mFuture: ScheduledFuture<*> //创建延时任务定时器 返回实例

    /**
     * One thread runs every poll; shutdown in onCloseExecutor stops any further ticks.
     */
    private val mExecutor = Executors.newSingleThreadScheduledExecutor()

    internal val kv: MMKV = MMKV.defaultMMKV()

    private lateinit var videoInfo: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean

    private val mImgCoverView: SimpleDraweeView? by lazy { findViewById(R.id.iv_index_video_cover) }

    private val mIvSynthesizingView: SimpleDraweeView? by lazy { findViewById(R.id.iv_synthesizing) }

    override fun getLayoutId(): Int {
        return R.layout.index_synthesizing_activity
    }

    override fun initView() {

        //获取视频信息
        videoInfo = JSONObject.parseObject(
            kv.getString("MMKV_VIDEO_INFO", ""),
            AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean::class.java
        )
        //设置加载旋转图
        val roundingParams =
            RoundingParams.fromCornersRadius(20f).setOverlayColor(Color.parseColor("#141220"))
        // The same rounding params are reused for the cover below, so both images share the radius
        // and overlay colour.
        mIvSynthesizingView?.hierarchy?.setRoundingParams(roundingParams)
        // setOldController lets Fresco reuse the view's existing controller instead of building
        // one from scratch.
        mIvSynthesizingView?.controller = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.parse("res:///${R.drawable.ic_transitional_rotate}"))
            .setAutoPlayAnimations(true) //自动播放
            .setOldController(mIvSynthesizingView?.controller)
            .build()


        //设置封面
        mImgCoverView?.hierarchy?.setRoundingParams(roundingParams)
        //按图片宽高比设置封面高度
        val coverWidth =
            ConvertUtils.dp2px(180f)
        // Multiplies before dividing so integer division keeps precision. For example, with
        // coverWidth = 540 and a 1080×1920 image, 540 * 1920 / 1080 = 960 px. A zero imagewidth
        // throws ArithmeticException.
        mImgCoverView?.layoutParams?.height =
            coverWidth * videoInfo.imageheight.toInt() / videoInfo.imagewidth.toInt()
        mImgCoverView?.controller = Fresco.newDraweeControllerBuilder()
            .setUri(videoInfo.cover_file)
            .setAutoPlayAnimations(true) //自动播放
            .setOldController(mImgCoverView?.controller)
            .build()

        // Initial delay 0 fires the first query at once; each 5000 ms delay is measured from the
        // end of the previous run, not its start.
        mFuture = mExecutor.scheduleWithFixedDelay({
            onGetMergeResult()
        }, 0, 5000, TimeUnit.MILLISECONDS)
    }

    override fun initData() {
    }

    /**
     * 关闭定时查询器
     */
    internal fun onCloseExecutor() {
        // Can run twice, once from onSucceed and again from onDestroy; the check skips a repeat
        // cancel, and cancel(true) interrupts a poll that is mid-run. mFuture is lateinit, so
        // calling this before initView throws.
        if (!mFuture.isCancelled) {
            mFuture.cancel(true)
        }
        mExecutor.shutdown()
    }

    private fun onGetMergeResult() {
        // Read on every tick; without the extra no request is sent, and polling continues until
        // onDestroy.
        val mergeVideoLogId = intent.extras?.getString("mergeVideoLogId")

        LogUtils.d("第$queryTimes 次查询结果")

        if (mergeVideoLogId != null) {
            EasyHttp.post(this)
                .api(AppApi.IndexVideoMergeResultApi().setMergeVideoLogId(mergeVideoLogId))
                .request(object : HttpCallback<HttpData<String>>(this@IndexSynthesizingActivity) {
                    override fun onSucceed(result: HttpData<String>) {
                        onCloseExecutor()

                        // A failed merge is recognised only by this exact server message text.
                        if (result.message == "合成失败") {
                            toast(result.message)
                        } else {
                            // The URL reaches the next screen through MMKV rather than through the
                            // intent.
                            kv.putString("MMKV_TRANSFORM_VIDEO_URL", result.data)
                            startActivity(IndexSyntheticResultActivity::class.java)
                            finish()
                        }
                    }

                    override fun onFail(e: Exception?) {
                        queryTimes++

                        if (queryTimes > 30){
                            onCloseExecutor()
                            toast("请求失败")
                        }
                    }
                })
        }
    }

    //会在界面退出时，确保定时查询停止
    override fun onDestroy() {
        super.onDestroy()
        // Stops polling when the screen is left before any result arrives.
        onCloseExecutor()
    }


    /**
     * Keeps the parent's status bar setup and adds a white navigation bar with light status bar
     * text.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig() //非状态栏着色模式配置色值
            .navigationBarColor(R.color.white) //导航栏颜色
            .statusBarDarkFont(false)
    }
}
