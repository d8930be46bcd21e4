/*
 * Main screen with three tab pages in one container and three tab labels. switchFragment shows one
 * page, hides the others, and marks the matching label as selected.
 */
package com.jy.jingyan.ui.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.jy.jingyan.R
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.ui.fragment.TabBarCartoonFragment
import com.jy.jingyan.ui.fragment.TabBarHomeFragment
import com.jy.jingyan.ui.fragment.TabBarMineFragment

/**
 * 首页：首页、漫画、我的 三个标签页与底部导航
 */
class HomeActivity : AppActivity() {

    private val tabViews by lazy {
        listOf<TextView>(findViewById(R.id.tv_home_tab_home), findViewById(R.id.tv_home_tab_cartoon), findViewById(R.id.tv_home_tab_mine))
    }

    /**
     * Index order must match tabViews; when the pages are created here the order is home, cartoon,
     * mine.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int = R.layout.home_activity

    override fun initView() {
        tabViews.forEachIndexed { index, view -> view.setOnClickListener { switchFragment(index) } }
    }

    override fun initData() {
        // After the activity is recreated, the fragment manager already holds the pages, so they
        // are reused instead of being added a second time on top.
        fragments.addAll(supportFragmentManager.fragments.filter { it.id == R.id.fl_home_container })
        if (fragments.isEmpty()) {
            fragments.addAll(listOf(TabBarHomeFragment(), TabBarCartoonFragment(), TabBarMineFragment()))
            val transaction = supportFragmentManager.beginTransaction()
            fragments.forEach { transaction.add(R.id.fl_home_container, it) }
            // commitNow attaches the pages at once, so the switchFragment(0) that follows can show
            // and hide them right away.
            transaction.commitNow()
        }
        switchFragment(0)
    }

    /**
     * 显示第 index 个标签页，只有显示中的页面处于 RESUMED
     */
    fun switchFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) {
                transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                // Hidden pages are capped at STARTED, so only the visible page is resumed, and a
                // page's onResume runs again each time it is shown.
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
            // fragments and tabViews must have the same size, since the same index reaches into
            // both.
            tabViews[i].isSelected = i == index
        }
        transaction.commit()
    }
}
