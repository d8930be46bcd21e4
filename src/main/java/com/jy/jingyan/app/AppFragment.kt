/*
 * Fragment base that sends request start, failure and end to the attached activity, so that
 * activity's dialog and failure toast cover fragment requests; when no activity is attached the
 * calls are skipped.
 */
package com.jy.jingyan.app

import com.hjq.base.BaseFragment
import com.hjq.http.listener.OnHttpListener
import com.jy.jingyan.action.ToastAction
import okhttp3.Call

/**
 * Fragment 业务基类：请求回调交给所在的 Activity
 */
abstract class AppFragment<A : AppActivity> : BaseFragment<A>(), ToastAction, OnHttpListener<Any> {

    override fun onStart(call: Call?) {
        attachActivity?.onStart(call)
    }

    override fun onSucceed(result: Any?) {}

    override fun onFail(e: Exception?) {
        attachActivity?.onFail(e)
    }

    override fun onEnd(call: Call?) {
        attachActivity?.onEnd(call)
    }
}
