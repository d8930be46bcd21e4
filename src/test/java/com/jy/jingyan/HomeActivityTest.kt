package com.jy.jingyan

import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.fragment.TabBarCartoonFragment
import com.jy.jingyan.ui.fragment.TabBarHomeFragment
import com.jy.jingyan.ui.fragment.TabBarMineFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomeActivityTest : AppTest() {

    @Test
    fun startShowsThreeTabsAndSwitches() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        fun visible() = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(TabBarHomeFragment::class.java), visible())
        activity.findViewById<android.view.View>(R.id.tv_home_tab_cartoon).performClick()
        waitFor { visible() == listOf(TabBarCartoonFragment::class.java) }
        activity.switchFragment(2)
        waitFor { visible() == listOf(TabBarMineFragment::class.java) }
    }
}
