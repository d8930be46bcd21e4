/*
 * Receives WeChat payment results: each incoming intent, whether at creation or when the activity
 * is reused, goes to the SDK's handleIntent, which calls back onReq or onResp on this activity,
 * and a pay response shows a toast and closes the screen.
 */
package com.jy.jingyan.wxapi

import android.content.Intent
import android.os.Bundle

import com.jy.jingyan.app.AppActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI
    private val wechatPayAppId = "YOUR_WECHAT_APP_ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API object must exist before handleIntent runs, and onNewIntent relies on it having
        // been set here.
        api = WXAPIFactory.createWXAPI(this, wechatPayAppId)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the result now being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) { //微信支付返回结果
            // Codes other than these three show no message, but the activity still closes.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    toast("您未完成付款")
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    toast("付款失败")
                }
                BaseResp.ErrCode.ERR_OK -> {
                    toast("付款成功")
                }
            }
            // Responses of any other type leave the activity open.
            finish()
        }
    }

}
