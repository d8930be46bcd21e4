/*
 * Robolectric checks of SMS login. The first test walks the login screen's checks in the order
 * they stop a login: a bad number, a short code, an unchecked agreement and then a code the server
 * never issued. It ends with the title bar's left button leading home. The second test logs in
 * through the helper and checks that the number is remembered. It then makes the user a VIP on the
 * server, expects a restarted home screen's mine tab to show that, to open the privacy page and to
 * go back to logged out after logout is confirmed.
 */
package com.jy.jingyan

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.BrowserActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun checksStopALoginInOrderAndAWrongCodeIsRefused() {
        val activity = Robolectric.buildActivity(AuthLoginActivity::class.java).setup().get()
        val mobile = activity.findViewById<EditText>(R.id.et_login_mobile)
        val captcha = activity.findViewById<EditText>(R.id.et_login_captcha)
        val login = activity.findViewById<View>(R.id.btn_login)
        // With "123" the number check fails before any request, so the toast is there at once and
        // an animation is set on the field.
        mobile.setText("123")
        activity.findViewById<View>(R.id.cv_send_captcha).performClick()
        assertEquals("手机号码不正确", toast())
        assertNotNull(mobile.animation)
        // Resetting toasts lets the next assert prove that a login click with the same bad number
        // shows no toast at all.
        ShadowToast.reset()
        login.performClick()
        assertEquals(null, toast())
        mobile.setText("13800000001")
        // With a valid 11-digit number, a 2-digit code is refused next; 1234 then passes that
        // check and the unchecked agreement box stops the login.
        captcha.setText("12")
        login.performClick()
        assertEquals("请输入验证码", toast())
        captcha.setText("1234")
        login.performClick()
        assertEquals("请先同意用户协议", toast())
        activity.findViewById<CheckBox>(R.id.cb_auth_protocol).isChecked = true
        login.performClick()
        // No SMS was sent for this number, so the server holds no code for it and its login
        // answers 验证码不正确 whatever the captcha, and the screen stays open.
        waitFor { toast() == "验证码不正确" }
        assertFalse(activity.isFinishing)
        activity.onLeftClick(null)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun smsCodeLogsInAndMineShowsTheUserUntilLogout() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.switchFragment(2)
        val mobileView = home.findViewById<TextView>(R.id.tv_mobile)
        waitFor { mobileView.text == "未登录" }
        login("13800000002")
        assertEquals("13800000002", MMKV.defaultMMKV().getString("MMKV_USER_MOBILE", ""))
        assertEquals("13800000002", Robolectric.buildActivity(AuthLoginActivity::class.java).setup().get()
            .findViewById<EditText>(R.id.et_login_mobile).text.toString())
        // A far-future end date set on the server's user record must show on a restarted mine tab,
        // while the login survives DataViewModel.restore().
        server.users["13800000002"]!!.vipEndDate = "2099-12-31"
        DataViewModel.restore()
        assertTrue(DataViewModel().isLogin)
        val restarted = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        restarted.switchFragment(2)
        waitFor { restarted.findViewById<TextView>(R.id.tv_vip_end_date).text == "2099-12-31" }
        assertEquals("13800000002", restarted.findViewById<TextView>(R.id.tv_mobile).text)

        restarted.findViewById<View>(R.id.layout_privacy).performClick()
        val browser = shadowOf(restarted).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        val page = Robolectric.buildActivity(BrowserActivity::class.java, browser).setup().get()
        assertEquals("https://h5.app.example/privacy-service/privacy.html",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.wv_browser_view)).lastLoadedUrl)

        // The third fragment is the mine tab; its btn_transform opens a dialog whose confirm logs
        // out, after which the tab shows 未登录 again.
        restarted.supportFragmentManager.fragments[2].requireView().findViewById<View>(R.id.btn_transform).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        waitFor { restarted.findViewById<TextView>(R.id.tv_mobile).text == "未登录" }
        assertFalse(DataViewModel().isLogin)
    }
}
