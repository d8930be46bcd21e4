/*
 * Walks the cartoon tab from guest to VIP. A guest's tap goes to login. A logged-in user who is
 * not a VIP picks an image and gets no result screen. A VIP's image comes back as old and result
 * URLs whose bytes equal the picked file. After logout, a direct transform asks the user to log
 * in.
 */
package com.jy.jingyan

import android.content.Intent
import android.net.Uri
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.CartoonTransformResultActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.fragment.TabBarCartoonFragment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class CartoonTest : AppTest() {

    @Test
    fun aPickedImageBecomesACartoonForAVipOnly() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.switchFragment(1)
        val fragment = home.supportFragmentManager.fragments[1] as TabBarCartoonFragment
        val button = fragment.requireView().findViewById<View>(R.id.btn_transform)
        button.performClick()
        assertEquals(AuthLoginActivity::class.java.name, started(home))

        login("13800000005")
        val image = image()
        button.performClick()
        answer(home) { Intent().setData(Uri.fromFile(image)) }
        // The wait dialog closing marks the end of the request made for the non-VIP attempt.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(started(home))
        // The latest toast is still the login's, so the non-VIP attempt showed no toast of its
        // own.
        assertEquals("登录成功", toast())

        // Turns the same user into a VIP through the server's record, with no need to log in
        // again.
        server.users["13800000005"]!!.vipEndDate = "2099-12-31"
        button.performClick()
        answer(home) { Intent().setData(Uri.fromFile(image)) }
        waitFor { started(home) == CartoonTransformResultActivity::class.java.name }
        val result = JSONObject.parseObject(MMKV.defaultMMKV().getString("MMKV_CARTOON_RESULT", ""))
        assertArrayEquals(image.readBytes(), URL(result.getString("old_url")).readBytes())
        assertArrayEquals(image.readBytes(), URL(result.getString("res_url")).readBytes())
        // Opens the result screen once to check that it loads the saved result without throwing.
        Robolectric.buildActivity(CartoonTransformResultActivity::class.java).setup()

        DataViewModel().logout()
        fragment.onTransform(image)
        waitFor { toast() == "请先登录" }
    }
}
