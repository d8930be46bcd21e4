/*
 * Lets a logged-in user pick an image, upload it for cartoon conversion and open the result
 * screen, and shows a rounded banner above the button. A tap on the button checks login first and
 * sends a user who is not logged in to the login screen. A picked file goes to onTransform, which
 * posts it through EasyHttp. On success the result is stored as JSON in MMKV, and the result
 * activity is started with no extras, so MMKV carries the data between the two screens.
 */
package com.jy.jingyan.ui.fragment

import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jy.jingyan.R
import com.jy.jingyan.app.TitleBarFragment
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.glide.GlideApp
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.CartoonTransformResultActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.activity.ImageSelectActivity
import com.tencent.mmkv.MMKV
import okhttp3.Call
import java.io.File

class TabBarCartoonFragment : TitleBarFragment<HomeActivity>() {
    /**
     * Default MMKV store; onTransform writes the converted result here under "MMKV_CARTOON_RESULT"
     * just before opening the result screen.
     */
    internal val kv: MMKV = MMKV.defaultMMKV()
    private val mDataViewModel: DataViewModel by activityViewModels()

    /**
     * Looked up on first access and nullable, so the ?. calls below quietly skip if the layout
     * lacks this id.
     */
    private val mIvBannerView: ImageView? by lazy {findViewById<ImageView>(R.id.iv_cartoon_banner)}

    private val mBtnStartTransform: Button? by lazy {findViewById<Button>(R.id.btn_transform)}

    override fun getLayoutId(): Int = R.layout.cartoon_fragment

    override fun initView() {
        // Login is checked on every tap, not once at setup, so a login made later takes effect
        // without rebuilding the view.
        mBtnStartTransform?.setOnClickListener {
            if(mDataViewModel.isLogin()){
                // attachActivity!! throws if the fragment is no longer attached when the button is
                // tapped.
                ImageSelectActivity.start(attachActivity!!, object : ImageSelectActivity.OnPhotoSelectListener {
                    override fun onSelected(data: List<String>) {
                        // Only the first picked path is uploaded; an empty list would make data[0]
                        // throw.
                        onTransform(File(data[0]))
                    }
                    override fun onCancel() {

                    }
                })
            } else {
                startActivity(AuthLoginActivity::class.java)
            }
        }
    }

    override fun initData() {
        mIvBannerView?.let {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image;
            // the dp_5 size is truncated to whole pixels, e.g. 13.75 becomes 13.
            GlideApp.with(this)
                .load(R.drawable.imgs_cartoon_banner)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(resources.getDimension(R.dimen.dp_5).toInt())
                    )
                )
                .into(it)
        }
    }

    internal fun onTransform(image: File) {
        EasyHttp.post(this)
            .api(AppApi.CartoonTransformApi(image))
            .request(object :
                HttpCallback<HttpData<AppApi.CartoonTransformApi.CartoonTransformResultBean>>(
                    this
                ) {
                override fun onSucceed(result: HttpData<AppApi.CartoonTransformApi.CartoonTransformResultBean>?) {
                    super.onSucceed(result)
                    // Code 1 stores the result and navigates, code 11 is ignored silently, and any
                    // other code or a null result shows the server message as a toast.
                    if(result != null && result.code == 1) {
                        kv.putString("MMKV_CARTOON_RESULT", JSONObject.toJSONString(result.data))
                        startActivity(CartoonTransformResultActivity::class.java)
                    } else if(result != null && result.code == 11){
                        // 返回码 11 不提示
                    } else {
                        toast(result?.message)
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

                override fun onEnd(call: Call?) {

                    super.onEnd(call)
                }
            })
    }


    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()

    override fun onDestroy() {
        super.onDestroy()
    }

}
