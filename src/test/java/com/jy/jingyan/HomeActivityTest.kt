/*
 * Robolectric checks of the home screen's tab host and its video feed. The first test starts on
 * the home tab, then reaches the cartoon tab by a click and the mine tab by switchFragment. The
 * second test needs the feed full again after a rotation and after its fragment's view is rebuilt.
 */
package com.jy.jingyan

import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.fragment.TabBarCartoonFragment
import com.jy.jingyan.ui.fragment.TabBarHomeFragment
import com.jy.jingyan.ui.fragment.TabBarMineFragment
import com.jy.jingyan.ui.fragment.VideoListFragment
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomeActivityTest : AppTest() {

    @Test
    fun startShowsThreeTabsAndSwitches() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Only visible fragments count, in manager order, so a hidden tab left shown or a second
        // fragment fails the list equality.
        fun visible() = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(TabBarHomeFragment::class.java), visible())
        activity.findViewById<android.view.View>(R.id.tv_home_tab_cartoon).performClick()
        waitFor { visible() == listOf(TabBarCartoonFragment::class.java) }
        activity.switchFragment(2)
        waitFor { visible() == listOf(TabBarMineFragment::class.java) }
    }

    @Test
    fun theFeedComesBackAfterARotationAndAfterItsViewIsRemade() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        fun list() = controller.get().findViewById<ByRecyclerView>(R.id.rv_photos)
        waitFor { list()?.adapter?.itemCount == 10 }
        controller.recreate()
        waitFor { list()?.adapter?.itemCount == 10 }
        // After recreate the old activity is gone, so the feed is looked up again in the new one,
        // as a child of its first fragment.
        val feed = controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is VideoListFragment }
        // Detach and attach recreate only the fragment's view, and the assert does not wait, so it
        // passes only if the data outlived the old view.
        feed.parentFragmentManager.beginTransaction().detach(feed).commitNow()
        feed.parentFragmentManager.beginTransaction().attach(feed).commitNow()
        assertEquals(10, feed.requireView().findViewById<ByRecyclerView>(R.id.rv_photos).adapter?.itemCount)
    }
}
