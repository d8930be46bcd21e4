/*
 * Tests the home feed against the local server. It checks two category tabs, a first page of 10
 * videos, a last page of 2, pull-to-refresh back to 10, and a page load that fails while the
 * server is unreachable and succeeds once it is back. A second test checks where taps on a video
 * and on the title bar's left and right views lead. A guest goes to login each time, and a
 * logged-in user reaches the player, VipActivity and the mine tab.
 */
package com.jy.jingyan

import android.os.SystemClock
import android.view.MotionEvent
import com.google.android.material.tabs.TabLayout
import com.hjq.bar.TitleBar
import com.hjq.http.EasyConfig
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.activity.IndexVideoPlayActivity
import com.jy.jingyan.ui.activity.VipActivity
import com.jy.jingyan.ui.fragment.TabBarMineFragment
import com.tencent.mmkv.MMKV
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class FeedTest : AppTest() {

    private fun home(): Pair<HomeActivity, ByRecyclerView?> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.rv_index_tab)
        waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("热门", "古风"), (0..1).map { tabs.getTabAt(it)!!.text })
        val list = home.findViewById<ByRecyclerView>(R.id.rv_photos)
        waitFor { list.adapter?.itemCount == 10 }
        return home to list
    }

    @Test
    fun typeListsVideosPageByPageUntilTheLastAndRefreshes() {
        val list = home().second!!
        list.scrollBy(0, 100000)
        // Scrolling to the bottom loads the next page, which adds 2 items to the first 10.
        waitFor { list.adapter!!.itemCount == 12 }
        list.scrollBy(0, 100000)
        // Waits one second of clock time to show that scrolling past the last page loads nothing
        // more.
        val end = SystemClock.uptimeMillis() + 1000
        waitFor { SystemClock.uptimeMillis() > end }
        assertEquals(12, list.adapter!!.itemCount)
        list.scrollBy(0, -100000)
        val time = SystemClock.uptimeMillis()
        // A downward drag starting at the top of the list, which triggers its pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50f, 200f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50f, 400f, 0))
        // The refresh replaces the list with the first page only.
        waitFor { list.adapter!!.itemCount == 10 }
        // Points requests at a port nothing serves, so the next page load fails and shows a toast.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1")
        list.scrollBy(0, 100000)
        waitFor { toast() != null }
        EasyConfig.getInstance().setServer(RuntimeEnvironment.getApplication().getString(R.string.server_url))
        // Scrolls back a little so that the next scroll to the bottom triggers loading again.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount == 12 }
    }

    @Test
    fun aGuestGoesToLoginAndAUserToTheVideoVipAndMine() {
        val (home, list) = home()
        list!!
        val titleBar = home.findViewById<TitleBar>(R.id.title_bar)
        // The same three taps are made first as a guest: a video, then the title bar's left and
        // right views.
        list.getChildAt(0).performClick()
        titleBar.getChildAt(0).performClick()
        titleBar.getChildAt(2).performClick()
        // Each of the three taps started the login screen; each call to started pops one of them.
        repeat(3) { assertEquals(AuthLoginActivity::class.java.name, started(home)) }
        login("13800000003")
        list.getChildAt(0).performClick()
        assertEquals(IndexVideoPlayActivity::class.java.name, started(home))
        // The tapped video's data is saved under MMKV_VIDEO_INFO for the player; the first video
        // has id 1.
        assertTrue(MMKV.defaultMMKV().getString("MMKV_VIDEO_INFO", "")!!.contains("\"id\":1"))
        titleBar.getChildAt(0).performClick()
        assertEquals(VipActivity::class.java.name, started(home))
        titleBar.getChildAt(2).performClick()
        // The right title bar view switches to the mine tab, which is then the only visible
        // fragment.
        waitFor { home.supportFragmentManager.fragments.single { it.isVisible } is TabBarMineFragment }
    }
}
