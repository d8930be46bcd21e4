/*
 * Robolectric checks of VIP purchase. The first test needs the two plans from the server listed
 * with their text, and expects choosing one with no WeChat installed to stop at a toast, leaving
 * the user unpaid. The second test feeds WXPayEntryActivity one pay response per result code and
 * expects each toast and a closed screen.
 */
package com.jy.jingyan

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.jy.jingyan.ui.activity.VipActivity
import com.jy.jingyan.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class VipTest : AppTest() {

    @Test
    fun plansAreListedAndAChosenOneIsOrderedForWeChat() {
        login("13800000007")
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val list = vip.findViewById<ListView>(R.id.lv_vip_plans)!!
        waitFor { list.adapter?.count == 2 }
        assertEquals("月度会员  ¥18\n30 天无限次换脸与漫画", list.adapter.getItem(0))
        list.performItemClick(null, 1, 1)
        waitFor { toast() == "请先安装微信" }
        // An empty vipEndDate is what the server's isVip treats as never paid.
        assertEquals("", server.users["13800000007"]!!.vipEndDate)
    }

    @Test
    fun weChatsPayResponseIsToldAndTheScreenCloses() {
        // -2, -1 and 0 are the SDK's error codes for a user cancel, a general failure and success.
        for ((code, text) in listOf(-2 to "您未完成付款", -1 to "付款失败", 0 to "付款成功")) {
            val extras = Bundle()
            PayResp().apply { errCode = code }.toBundle(extras)
            // The extras follow the message layout the SDK reads, with _mmessage_checksum given by
            // b.a over the same content, SDK version and package.
            val intent = Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_checksum", b.a("pay", 1, "com.tencent.mm"))
            val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
            assertEquals(text, toast())
            assertTrue(activity.isFinishing)
        }
    }
}
