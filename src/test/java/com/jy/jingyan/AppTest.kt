package com.jy.jingyan

import android.os.Looper
import appserver.AppServer
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Base of the app's tests: the server stand-in on the port of the app's setting, and a wait that runs the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: AppServer by lazy { AppServer(18080) }
    }

    init {
        server
    }

    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
