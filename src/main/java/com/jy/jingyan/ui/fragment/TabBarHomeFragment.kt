/*
 * Home tab that shows a server-supplied list of categories as tabs over a ViewPager2 of video
 * lists. initView wires the adapter and TabLayoutMediator to read mTabList on demand. initData
 * then only has to replace that list and notify the adapter. The title bar buttons require login:
 * the left opens the VIP page and the right switches the host activity to another fragment.
 * Otherwise both open the login screen.
 */
package com.jy.jingyan.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jy.jingyan.R
import com.jy.jingyan.app.TitleBarFragment
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.activity.VipActivity

/**
 * 首页
 */
class TabBarHomeFragment : TitleBarFragment<HomeActivity>() {
    private val mDataViewModel: DataViewModel by activityViewModels()

    /**
     * The !! throws on first access if the layout has no view with this id.
     */
    private val mRvIndexTabView by lazy { findViewById<TabLayout>(R.id.rv_index_tab)!! }
    private val mVpVideoView by lazy { findViewById<ViewPager2>(R.id.vp_video)!! }

    /**
     * Assigned in initView and used by the initData callback; touching it before initView runs
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mVpVideoViewAdapter: FragmentStateAdapter

    /**
     * Starts empty, so the pager has no pages and no tabs until the request succeeds; it is always
     * replaced whole, never changed in place.
     */
    internal var mTabList: List<AppApi.GetIndexTypeApi.IndexTypeBean> = emptyList()

    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun initView() {
        // 状态栏使用浅色字体
        statusBarConfig.statusBarDarkFont(false)

        // Bound to this fragment, so the page fragments live in its child fragment manager and
        // follow its lifecycle.
        mVpVideoViewAdapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return mTabList.size
            }

            override fun createFragment(position: Int): Fragment {
                return VideoListFragment.newInstance(mTabList[position])
            }
        }

        mVpVideoView.adapter = mVpVideoViewAdapter

        // Tab titles are read from mTabList by position; once attached, the mediator rebuilds the
        // tabs when the adapter reports a data change.
        TabLayoutMediator(mRvIndexTabView, mVpVideoView) { tab, position ->
            tab.text = mTabList[position].name
        }.attach()

    }

    override fun initData() {
        EasyHttp.post(this).api(AppApi.GetIndexTypeApi()).request(object :
            HttpCallback<HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>>(this) {
            override fun onSucceed(res: HttpData<List<AppApi.GetIndexTypeApi.IndexTypeBean>>) {
                // A failed result code leaves the old list in place; a success with null data
                // makes res.data!! throw.
                if (res.isRequestSucceed) {
                    mTabList = res.data!!
                    // For example, three returned categories give three tabs and three
                    // VideoListFragment pages.
                    mVpVideoViewAdapter.notifyDataSetChanged()
                }
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                LogUtils.d(e)
            }
        })
    }

    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()


    override fun onLeftClick(titleBar: TitleBar?) {
        if(mDataViewModel.isLogin()){
            startActivity(VipActivity::class.java)
        } else {
            startActivity(AuthLoginActivity::class.java)
        }
    }

    override fun onRightClick(titleBar: TitleBar?) {
        if(mDataViewModel.isLogin()){
            // Asks the host to show its fragment at index 2; nothing happens if the fragment is
            // detached.
            attachActivity?.switchFragment(2)
        } else {
            startActivity(AuthLoginActivity::class.java)
        }
    }
}
