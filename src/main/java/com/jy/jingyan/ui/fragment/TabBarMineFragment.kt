/*
 * Shows the user's account panel, with phone number, VIP end date and a logout button, plus links
 * to the service and privacy pages, a contact dialog and a push switch. State comes from the
 * activity-scoped DataViewModel, so it is shared with the host activity. initView wires click
 * handlers and LiveData observers. onResume calls onGetUserInfo, which writes a successful
 * response into the view model, and the userInfo observer then fills the views. Actions that need
 * an account check isLogin first and otherwise open the login screen.
 */
package com.jy.jingyan.ui.fragment

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.SwitchButton
import com.jy.jingyan.R
import com.jy.jingyan.app.TitleBarFragment
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.glide.GlideApp
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.store.DataViewModel
import com.jy.jingyan.ui.activity.AuthLoginActivity
import com.jy.jingyan.ui.activity.BrowserActivity
import com.jy.jingyan.ui.activity.HomeActivity
import com.jy.jingyan.ui.activity.VipActivity
import com.jy.jingyan.ui.dialog.MessageDialog
import okhttp3.Call

class TabBarMineFragment : TitleBarFragment<HomeActivity>() {
    /**
     * Scoped to the host activity, so token and user info outlive this fragment's view and are the
     * same instance other fragments of that activity get.
     */
    private val mDataViewModel : DataViewModel by activityViewModels()
    /**
     * Views are looked up lazily on first use, which must happen after the layout is inflated; the
     * !! throws if an id is absent from mine_fragment.
     */
    private val mTvMobile: TextView by lazy {
        findViewById<TextView>(R.id.tv_mobile)!!
    }
    private val mTvVipEndDate: TextView by lazy {
        findViewById<TextView>(R.id.tv_vip_end_date)!!
    }
    /**
     * Despite the id, this is the logout button, and its label also shows the login state.
     */
    private val mBtnLogout: ShapeButton by lazy {
        findViewById<ShapeButton>(R.id.btn_transform)!!
    }
    private val mIvMineLogoView: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_mine_logo)!!
    }
    private val mBtnVipChargeView: AppCompatButton by lazy {
        findViewById<AppCompatButton>(R.id.btn_vip_charge)!!
    }
    private val mLayoutService: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layout_service)!!
    }
    private val mLayoutPrivacy: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layout_privacy)!!
    }
    private val mLayoutContact: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layout_contact)!!
    }
    private val mSwitchButtonIndividualityPush: SwitchButton by lazy {
        findViewById<SwitchButton>(R.id.sb_individuality_push)!!
    }
    private val mLayoutRemoveAccount: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layout_remove_account)!!
    }
    override fun getLayoutId(): Int {
        return R.layout.mine_fragment
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false)
        mBtnVipChargeView.setOnClickListener {
            if (mDataViewModel.isLogin) startActivity(VipActivity::class.java)
            else onToLogin()
        }
        mLayoutService.setOnClickListener { BrowserActivity.start(requireContext(), "https://h5.app.example/privacy-service/service.html") }
        mLayoutPrivacy.setOnClickListener {
            BrowserActivity.start(requireContext(), "https://h5.app.example/privacy-service/privacy.html")
        }
        mLayoutContact.setOnClickListener {
            BaseDialog.Builder(requireContext())
                .setAnimStyle(AnimAction.ANIM_IOS)
                .setContentView(R.layout.mine_fragment_contact)
                .show()
        }
        mSwitchButtonIndividualityPush.setColor(
            ContextCompat.getColor(context!!, R.color.common_molian_primary_color),
            ContextCompat.getColor(context!!, R.color.common_text_hint_color))
        // One dialog is built once and shared by logout and account removal. Each click handler
        // sets the message just before showing it, so the text matches the row that was tapped.
        val messageDialog = MessageDialog.Builder(attachActivity!!.context)
            .setAnimStyle(AnimAction.ANIM_IOS)
            .setTitle("系统提示")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                // Confirming hands off to the view model's logout. Cancelling adds nothing beyond
                // the dialog's own dismissal.
                override fun onConfirm(dialog: BaseDialog?) {
                    mDataViewModel.logout()
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
        mBtnLogout.setOnClickListener {
            if (mDataViewModel.isLogin) {
                messageDialog.setMessage("是否要退出登录?").show()
            } else {
                onToLogin()
            }
        }
        mLayoutRemoveAccount.setOnClickListener {
            if (mDataViewModel.isLogin) {
                messageDialog.setMessage("是否要注销账号?").show()
            } else {
                onToLogin()
            }
        }
        // Only the logged-out case is handled here: a null or empty token clears the phone and
        // date and relabels the button. Filling them in is left to the userInfo observer.
        mDataViewModel.token.observe(this){
            if (TextUtils.isEmpty(it)) {
                mTvMobile.text = "未登录"
                mTvVipEndDate.text = ""
                mBtnLogout.text = "未登录"
            }
        }
        // Views are filled only while isLogin holds, so user info that arrives after logout does
        // not overwrite the logged-out labels. A null value sets the texts to null, which shows as
        // empty.
        mDataViewModel.userInfo.observe(this) {
            if (mDataViewModel.isLogin) {
                mTvMobile.text = it?.mobile
                mTvVipEndDate.text = it?.vip_end_date
                mBtnLogout.text = "退出登录"
            }
        }
    }

    override fun initData() {
        // The transforms run in order: the logo is center-cropped to the view bounds, then clipped
        // to a circle.
        GlideApp
            .with(this)
            .load(R.drawable.imgs_logo)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(mIvMineLogoView);
    }

    /**
     * Returns the opposite of the base class's choice, so this tab inverts whatever default
     * TitleBarFragment uses.
     */
    override fun isStatusBarEnabled() = super.isStatusBarEnabled().not()

    private fun onToLogin() {
        startActivity(AuthLoginActivity::class.java)
    }

    private fun onGetUserInfo() {
        // Skips the request when logged out, since the call sends the current token.
        if (!mDataViewModel.isLogin) {
            return
        }
        EasyHttp.post(this)
            .api(AppApi.AuthGetUserInfoApi().setToken(mDataViewModel.token.value))
            .request(object : HttpCallback<HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>>(this) {
                override fun onSucceed(result: HttpData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean>) {
                    super.onSucceed(result)
                    // A delivered response can still report failure. Only a succeeded response
                    // with non-null data updates the view model, and a failed one shows a toast.
                    if (result.isRequestSucceed) {
                        val userInfo = result.data
                        if (userInfo != null) {
                            mDataViewModel.setUserInfo(userInfo);
                        }
                    } else {
                        toast("获取用户信息失败")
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

    override fun onResume() {
        super.onResume()
        // Re-fetches on every resume, for example after returning from the login screen, so the
        // panel is refreshed each time it becomes visible again.
        onGetUserInfo()
    }
}
