/*
 * Shows a web page in a WebView with JavaScript on. The default WebViewClient keeps link
 * navigation inside the view. The page's url comes from the extra that start puts in the intent.
 */
package com.jy.jingyan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity

/**
 * 浏览器界面：用户协议与隐私政策等网页
 */
class BrowserActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_URL = "url"

        fun start(context: Context, url: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            // A context that is not an activity has no task to start into, so the new activity
            // needs NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val mWebView: WebView by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int = R.layout.browser_activity

    override fun initView() {
        mWebView.webViewClient = WebViewClient()
        mWebView.settings.javaScriptEnabled = true
    }

    override fun initData() {
        // The url extra is required; an intent started without it makes this line throw.
        mWebView.loadUrl(intent.getStringExtra(INTENT_KEY_IN_URL)!!)
    }

    override fun onDestroy() {
        // The WebView is destroyed before super so its resources are released along with the
        // screen.
        mWebView.destroy()
        super.onDestroy()
    }
}
