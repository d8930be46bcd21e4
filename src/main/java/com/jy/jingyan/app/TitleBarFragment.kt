/*
 * Fragment base that sends clicks on a title_bar view, if its layout has one, to itself, and can
 * apply its own immersive status bar each time it resumes. Subclasses turn this on by overriding
 * isStatusBarEnabled, which is false here.
 */
package com.jy.jingyan.app

import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.jy.jingyan.R

/**
 * 带标题栏的 Fragment 业务基类
 */
abstract class TitleBarFragment<A : AppActivity> : AppFragment<A>(), OnTitleBarListener {

    /** 状态栏沉浸 */
    val statusBarConfig: ImmersionBar by lazy { ImmersionBar.with(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TitleBar>(R.id.title_bar)?.setOnTitleBarListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (isStatusBarEnabled()) {
            statusBarConfig.init()
        }
    }

    /**
     * 是否在此 Fragment 显示时使用沉浸式状态栏
     */
    open fun isStatusBarEnabled(): Boolean = false
}
