/*
 * Base for the app's activities. It routes title bar clicks to the activity and applies a
 * dark-font status bar. It also keeps one progress dialog on screen for the whole span of each
 * HTTP request, from onStart to onEnd. A failed request shows the exception message as a toast,
 * and onSucceed does nothing here.
 */
package com.jy.jingyan.app

import android.widget.ProgressBar
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.http.listener.OnHttpListener
import com.jy.jingyan.R
import com.jy.jingyan.action.ToastAction
import okhttp3.Call

/**
 * Activity 业务基类：状态栏、标题栏、等待对话框与请求回调
 */
abstract class AppActivity : BaseActivity(), ToastAction, OnTitleBarListener, OnHttpListener<Any> {

    /**
     * Created on the first showDialog and then reused for later requests; it is dismissed in
     * onDestroy.
     */
    private var waitDialog: BaseDialog? = null

    override fun initLayout() {
        super.initLayout()
        findViewById<TitleBar>(R.id.title_bar)?.setOnTitleBarListener(this)
        createStatusBarConfig().init()
    }

    protected open fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this).statusBarDarkFont(true)
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        finish()
    }

    /**
     * 显示等待对话框，可在任意线程调用
     */
    fun showDialog() {
        runOnUiThread {
            // A dialog cannot be shown on a finishing or destroyed activity, so a late request
            // start is dropped.
            if (isFinishing || isDestroyed) return@runOnUiThread
            // Built from a plain ProgressBar the first time; the field keeps it so later calls
            // show the same dialog again.
            val dialog = waitDialog ?: BaseDialog(this).also {
                it.setContentView(ProgressBar(this))
                waitDialog = it
            }
            dialog.show()
        }
    }

    fun hideDialog() {
        runOnUiThread { waitDialog?.dismiss() }
    }

    fun post(runnable: Runnable) {
        window.decorView.post(runnable)
    }

    override fun onStart(call: Call?) {
        showDialog()
    }

    override fun onSucceed(result: Any?) {}

    override fun onFail(e: Exception?) {
        toast(e?.message)
    }

    override fun onEnd(call: Call?) {
        hideDialog()
    }

    override fun onDestroy() {
        waitDialog?.dismiss()
        super.onDestroy()
    }
}
