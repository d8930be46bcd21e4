/*
 * Base for Robolectric tests that drive the app against a local AppServer on port 18080. The
 * server starts once per test process, the first time a test is constructed. Lines it prints in
 * the form "SMS to <number>: <code>" are caught from standard output into smsCodes, so login can
 * type the code a user would receive. waitFor pumps the main looper while polling. started and
 * answer act for the activities and apps the screens launch.
 */
package com.jy.jingyan

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import appserver.AppServer
import com.jy.jingyan.ui.activity.AuthLoginActivity
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.PrintStream
import java.time.Duration

/** Base of the app's tests: the server stand-in on the port of the app's setting, and the SMS codes it prints. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val smsCodes = HashMap<String, String>()
        val server: AppServer by lazy {
            // Replaces System.out with a stream that scans each println(String) for a code and
            // then prints the line as usual; other print overloads are not scanned.
            System.setOut(object : PrintStream(System.out, true) {
                override fun println(x: String?) {
                    // Locked on smsCodes because the server may print from its own threads while a
                    // test reads the map.
                    Regex("SMS to (\\d+): (\\d+)").find(x ?: "")?.let { synchronized(smsCodes) { smsCodes[it.groupValues[1]] = it.groupValues[2] } }
                    super.println(x)
                }
            })
            AppServer(18080)
        }
    }

    init {
        server
    }

    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // The main looper runs posted work only when idled, so each round advances it by 20 ms
            // before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // Fails once the deadline passes, and the message names the latest toast as a hint to
            // what happened.
            assertTrue("timed out; last toast: ${toast()}", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun started(activity: android.app.Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Answers the phone's picker or camera in place of its app, started by the helper activity that [from] started for a result. */
    @Suppress("UNCHECKED_CAST")
    fun answer(from: android.app.Activity, answer: (android.content.Intent) -> android.content.Intent?) {
        val forResult = shadowOf(from).nextStartedActivityForResult
        // Builds the helper activity from the intent it was started with; during setup the helper
        // starts the external picker or camera.
        val helper = Robolectric.buildActivity(Class.forName(forResult.intent.component!!.className) as Class<android.app.Activity>, forResult.intent).setup().get()
        shadowOf(helper).nextStartedActivityForResult?.let { external ->
            val data = answer(external.intent)
            // A null answer stands for the user cancelling.
            shadowOf(helper).receiveResult(external.intent, if (data != null) android.app.Activity.RESULT_OK else android.app.Activity.RESULT_CANCELED, data)
        }
        assertTrue(helper.isFinishing)
        // Hands the helper's own result back to the original activity, as the system would after
        // the helper finished.
        shadowOf(from).receiveResult(forResult.intent, shadowOf(helper).resultCode, shadowOf(helper).resultIntent)
        // Pops any leftover started activities so later started() checks see only new ones.
        while (shadowOf(from).nextStartedActivity != null) continue
    }

    fun image(): java.io.File = java.io.File.createTempFile("photo", ".png").also { java.io.File("stubs/appserver/files/cover.png").copyTo(it, true) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Logs in on the login screen with the code the server printed, as a user would. */
    fun login(mobile: String, vip: Boolean = false): AuthLoginActivity {
        val activity = Robolectric.buildActivity(AuthLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_login_mobile).setText(mobile)
        synchronized(smsCodes) { smsCodes.remove(mobile) }
        activity.findViewById<View>(R.id.cv_send_captcha).performClick()
        waitFor { synchronized(smsCodes) { smsCodes.containsKey(mobile) } }
        activity.findViewById<EditText>(R.id.et_login_captcha).setText(smsCodes[mobile])
        activity.findViewById<CheckBox>(R.id.cb_auth_protocol).isChecked = true
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitFor { activity.isFinishing }
        // Makes the user a VIP by setting the end date directly on the server's user record, with
        // no payment.
        if (vip) server.users[mobile]!!.vipEndDate = "2099-12-31"
        return activity
    }
}
