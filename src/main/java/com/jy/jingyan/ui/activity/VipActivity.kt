/*
 * Lists the VIP plans fetched from the server. Tapping a plan orders it and passes the order's
 * payment fields to the WeChat SDK, which opens its payment screen. Both requests use this
 * activity as their HTTP listener, so its wait dialog and failure toast cover them.
 */
package com.jy.jingyan.ui.activity

import android.widget.ArrayAdapter
import android.widget.ListView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.model.HttpData
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 会员充值：套餐列表，选中后下单并调起微信支付
 */
class VipActivity : AppActivity() {

    private val mLvVipPlansView: ListView by lazy { findViewById(R.id.lv_vip_plans) }

    /**
     * Rows are built from this list in the same order, so a tapped position picks the plan shown
     * on that row.
     */
    private var mPlans: List<AppApi.VipTypeListApi.VipTypeBean> = emptyList()

    override fun getLayoutId(): Int = R.layout.vip_activity

    override fun initView() {
        mLvVipPlansView.setOnItemClickListener { _, _, position, _ -> onOrder(mPlans[position]) }
    }

    override fun initData() {
        EasyHttp.post(this).api(AppApi.VipTypeListApi()).request(object :
            HttpCallback<HttpData<List<AppApi.VipTypeListApi.VipTypeBean>>>(this) {
            override fun onSucceed(result: HttpData<List<AppApi.VipTypeListApi.VipTypeBean>>) {
                // When the code is not 1, only the server message is shown and the list keeps its
                // earlier contents.
                if (!result.isRequestSucceed) {
                    toast(result.message)
                    return
                }
                mPlans = result.data
                // Each row shows the title and price text on the first line and the description on
                // the second.
                mLvVipPlansView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                    mPlans.map { "${it.title}  ${it.pricetext}\n${it.des}" })
            }
        })
    }

    private fun onOrder(plan: AppApi.VipTypeListApi.VipTypeBean) {
        // The order carries the plan's own id and pay_type, so the server prices it as listed.
        EasyHttp.post(this).api(AppApi.VipOrderApi().setId(plan.id).setPayType(plan.pay_type)).request(object :
            HttpCallback<HttpData<AppApi.VipOrderApi.VipOrderBean>>(this) {
            override fun onSucceed(result: HttpData<AppApi.VipOrderApi.VipOrderBean>) {
                val order = result.data
                // The payment needs both a successful code and an order body; if either is
                // missing, only the server message is shown.
                if (!result.isRequestSucceed || order == null) {
                    toast(result.message)
                    return
                }
                val request = PayReq()
                request.appId = order.appid
                request.partnerId = order.partnerid
                request.prepayId = order.prepayid
                request.nonceStr = order.noncestr
                request.timeStamp = order.timestamp
                request.packageValue = order.wxpayPackage
                request.sign = order.sign
                // The API object is created with the same appid the order put in the request.
                val api = WXAPIFactory.createWXAPI(context, order.appid)
                if (!api.isWXAppInstalled) {
                    toast("请先安装微信")
                } else if (!api.sendReq(request)) {
                    toast("调起微信支付失败")
                }
            }
        })
    }
}
