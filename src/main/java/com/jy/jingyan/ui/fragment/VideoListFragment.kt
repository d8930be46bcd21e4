/*
 * Shows one video category as a paged, two-column staggered grid of cover images loaded from the
 * server. newInstance puts the category name and its JSON form into the arguments, which initView
 * and the lazy bean read back. The first onResume asks for page 1; pull-to-refresh resets the page
 * and replaces the list, while load-more advances the page and appends to it. A click saves the
 * item as JSON to MMKV and opens the player if the user is logged in, or the login screen if not.
 * The scroll position is saved in onPause and restored in onResume.
 */
package com.jy.jingyan.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jy.jingyan.R
import com.jy.jingyan.app.AppFragment
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.activity.IndexVideoPlayActivity
import com.jy.jingyan.utils.DensityUtil
import com.tencent.mmkv.MMKV
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.decoration.GridSpaceItemDecoration

class VideoListFragment : AppFragment<HomeActivity>() {
    /**
     * Parsed once per fragment instance from the BEAN argument; its id selects the category in
     * every list request.
     */
    private val instanceTypeBean by lazy {
        JSONObject.parseObject(requireArguments().getString(BEAN), AppApi.GetIndexTypeApi.IndexTypeBean::class.java)
    }
    /**
     * Scoped to the host activity, so the login state checked on click is shared with that
     * activity.
     */
    private val mDataViewModel: DataViewModel by activityViewModels()
    private var mType = "Android"

    private val kv = MMKV.defaultMMKV()

    override fun getLayoutId(): Int {
        return R.layout.index_video_fragment
    }

    override fun initView() {
        mType = requireArguments().getString(TYPE)!!
        // The adapter is only created if it does not exist yet, so its loaded items stay when the
        // view is inflated again for the same fragment instance.
        if (!this::mIndexVideoAdapter.isInitialized) mIndexVideoAdapter = IndexVideoBaseAdapter()
        mIndexVideoRvView = findViewById<ByRecyclerView>(R.id.rv_photos)!!
        mIndexVideoRvView.let {
            it.addItemDecoration(GridSpaceItemDecoration(DensityUtil.dip2px(activity, 12f), true))
            it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            it.adapter = mIndexVideoAdapter
            it.setOnRefreshListener {
                page = 1
                // The refresh spinner is dismissed at once rather than when the response arrives.
                mIndexVideoRvView.setRefreshing(false)
                onGetList(true)
            }
            it.setOnLoadMoreListener(
                {
                    // The page is moved forward before the request; onFail moves it back if the
                    // request fails.
                    page++
                    onGetList()
                }, 500L
            )
            it.setOnItemClickListener { view, position ->
                if (mDataViewModel.isLogin()) {
                    // The clicked item is handed over as JSON under this key in the default MMKV
                    // store; the intent itself carries no extras.
                    kv.putString("MMKV_VIDEO_INFO", JSONObject.toJSONString(mIndexVideoAdapter.getItemData(position)))
                    startActivity(IndexVideoPlayActivity::class.java)
                } else {
                    // 账号未登录
                    startActivity(AuthLoginActivity::class.java)
                }
            }
            it.itemAnimator = null
        }
    }


    override fun initData() {

    }

    inner class IndexVideoBaseAdapter :
        BaseByRecyclerViewAdapter<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean, BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>>() {
        public override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean> {
            return IndexVideoBaseViewHolder(parent, R.layout.index_fragment_video_item)
        }

        private inner class IndexVideoBaseViewHolder internal constructor(
            viewGroup: ViewGroup,
            layoutId: Int
        ) :
            BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>(viewGroup, layoutId) {
            /**
             * Built once per view holder: a 20 corner radius, with the corners painted in this
             * solid color, so it should match the background behind the grid.
             */
            private val imgRoundingParams = RoundingParams
                .fromCornersRadius(20f)
                .setOverlayColor(Color.parseColor("#141220"))

            override fun onBaseBindView(
                holder: BaseByViewHolder<AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean>?,
                bean: AppApi.GetIndexVideoByTypeIdApi.IndexVideoBean,
                position: Int
            ) {
                (holder?.itemView as SimpleDraweeView).let {
                    // If the view already shows this cover URL, binding stops here and the image
                    // is not loaded again.
                    if (it.getTag() == bean.cover_file) return
                    it.hierarchy?.roundingParams = imgRoundingParams
                    // Each cell's height is scaled to keep the image's aspect ratio, in integer
                    // math. On a 1080 px screen at density 3, the width is 540 - 45 = 495; a
                    // 600×800 image then gives 495 * 800 / 600 = 660.
                    val itemWidth: Int = ScreenUtils.getAppScreenWidth() / 2 - ConvertUtils.dp2px(15f)
                    it.layoutParams?.height =
                        itemWidth * bean.imageheight.toInt() / bean.imagewidth.toInt()
                    it.tag = bean.cover_file
                    it.controller =
                        Fresco.newDraweeControllerBuilder().setUri(bean.cover_file)
                            .setAutoPlayAnimations(true) //自动播放gif动画
                            .setOldController(it.controller) //复用旧的控制器
                            .build()
                }
            }
        }
    }

    /**
     * Looked up again in initView each time the layout is inflated, because findViewById needs the root view.
     */
    lateinit var mIndexVideoRvView: ByRecyclerView

    /**
     * Page size, also used to spot the last page: with a limit of 10, a reply holding 7 items ends
     * load-more.
     */
    var limit: Int = 10 //每页请求个数

    private var page: Int = 1 //页数

    private var mIsFirst = true

    private fun onGetList(refresh: Boolean = false) {
        EasyHttp.post(this).api(
            AppApi.GetIndexVideoByTypeIdApi()
                .setLimit(limit)
                .setPage(page)
                .setTypeId(instanceTypeBean.id)
        ).request(
            object : HttpCallback<HttpData<AppApi.GetIndexVideoByTypeIdApi.IndexVideoObjectBean>>(this) {

                override fun onSucceed(result: HttpData<AppApi.GetIndexVideoByTypeIdApi.IndexVideoObjectBean>) {
                    // 请求成功
                    if (result.isRequestSucceed()) {
                        // The nested list must be non-null; a null payload throws here.
                        val indexVideoList = result.data?.data!!
                        if (refresh) {
                            // A refresh replaces the list; setRefreshing(false) in the refresh
                            // listener has already reset the load-more state.
                            mIndexVideoAdapter.setNewData(indexVideoList)
                        } else {
                            // The first load from onResume also comes through here, since refresh
                            // is false; it appends to the empty adapter.
                            mIndexVideoAdapter.addData(indexVideoList)
                            if (indexVideoList.size < limit) {
                                mIndexVideoRvView.loadMoreEnd()
                            } else {
                                mIndexVideoRvView.loadMoreComplete()
                            }
                        }
                    } else {
                        LogUtils.d("onSucceed: 获取视频数据失败")
                    }
                }

                // A failed load-more takes the page back, so the next try asks for the same page
                // again: page 3 fails, page goes back to 2, and the next load-more asks for 3. A
                // failed refresh leaves the page at 1.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    LogUtils.d(e)
                    if (!refresh) {
                        page--
                        mIndexVideoRvView.loadMoreFail()
                    }
                }
            }
        );
    }

    lateinit var mIndexVideoAdapter: IndexVideoBaseAdapter

    /**
     * Saving here pairs with the restore in onResume, so switching away from the page keeps the
     * grid's scroll offset.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.d("页面暂停 ${instanceTypeBean.name}")
        saveLayoutManagerState()
    }

    override fun onResume() {
        super.onResume()
        // 首次显示时加载数据
        if (mIsFirst) {
            // mIsFirst makes only the first resume fetch data; later resumes only restore the
            // scroll position.
            onGetList()
            mIsFirst = false
        }
        // 恢复滚动的位置
        restoreLayoutManagerState()
    }

    /**
     * Stays null until the first onPause, so the first resume has nothing to restore.
     */
    private var layoutManagerState: Parcelable? = null

    /**
     * 恢复滚动位置
     */
    private fun restoreLayoutManagerState() {
        if (layoutManagerState != null) {
            mIndexVideoRvView.layoutManager?.onRestoreInstanceState(layoutManagerState)
        }
    }

    /**
     * 保存滚动位置
     */
    private fun saveLayoutManagerState() {
        layoutManagerState = mIndexVideoRvView.layoutManager?.onSaveInstanceState()
    }

    companion object {
        /**
         * This is the key under which newInstance stores the category name; initView reads it back
         * with !!, so the fragment needs arguments made by newInstance.
         */
        private var TYPE = "mType";
        private const val BEAN = "mTypeBean"

        /**
         * Both the name and the whole category bean are stored as strings, because the Bundle
         * holds the bean as JSON text.
         */
        fun newInstance(indexTypeBean: AppApi.GetIndexTypeApi.IndexTypeBean): VideoListFragment {
            LogUtils.d("初始化视频流 ${indexTypeBean.name}")
            val fragment = VideoListFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, indexTypeBean.name)
            bundle.putString(BEAN, JSONObject.toJSONString(indexTypeBean))
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
