/*
 * Runs phone-number and SMS-code sign-in. The user types a mobile number, taps the countdown view
 * to request a code, then submits the number and a four-character code to the login endpoint
 * through EasyHttp. initView wires the click handlers and builds the agreement text, whose spans
 * either toggle the consent checkbox or open the service and privacy pages in BrowserActivity.
 * initData pre-fills the last number stored in MMKV. onClick dispatches both buttons, and the
 * keyboard Done action reuses it, while a successful login caches the number, hands the token to
 * DataViewModel and closes the screen.
 */
package com.jy.jingyan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.text.NoCopySpan
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.RegexUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.CountdownView
import com.jy.jingyan.R
import com.jy.jingyan.aop.Log
import com.jy.jingyan.aop.SingleClick
import com.jy.jingyan.app.AppActivity
import com.jy.jingyan.http.api.AppApi
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.manager.ActivityManager
import com.jy.jingyan.store.DataViewModel
import com.tencent.mmkv.MMKV

class AuthLoginActivity : AppActivity(), TextView.OnEditorActionListener {

    /**
     * Default MMKV instance used by initData to read the cached mobile and by the login success
     * path to write it, both under the key MMKV_USER_MOBILE.
     */
    val kv = MMKV.defaultMMKV();

    companion object {
        private const val INTENT_KEY_IN_PHONE = "phone"
        private const val INTENT_KEY_IN_PASSWORD = "password"

        /**
         * Puts phone and password into the intent as extras; a non-Activity context has no task to
         * join, so FLAG_ACTIVITY_NEW_TASK is added before starting.
         */
        @Log
        fun start(context: Context, phone: String?, password: String?) {
            val intent = Intent(context, AuthLoginActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_PHONE, phone)
            intent.putExtra(INTENT_KEY_IN_PASSWORD, password)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Activity-scoped view model that receives the token after a successful login.
     */
    private val dataViewModel: DataViewModel by viewModels()

    /**
     * These views resolve lazily on first access, so touching one before the layout from
     * getLayoutId is inflated would fail.
     */
    private val mEtLoginMobileView: EditText by lazy { findViewById(R.id.et_login_mobile) }
    private val mEtLoginCaptchaView: EditText by lazy { findViewById(R.id.et_login_captcha) }
    private val mBtnAuthLoginView: ShapeButton by lazy { findViewById(R.id.btn_login) }
    private val mTvAuthProtocolView: TextView by lazy { findViewById(R.id.tv_auth_protocol) }
    private val mCbAuthProtocol: AppCompatCheckBox by lazy { findViewById(R.id.cb_auth_protocol) }
    private val mCdSendCaptchaView: CountdownView by lazy { findViewById(R.id.cv_send_captcha) }


    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun initView() {
        setOnClickListener(mBtnAuthLoginView)

        mEtLoginCaptchaView.setOnEditorActionListener(this)
        // The phone input class gives the code field a numeric keypad.
        mEtLoginCaptchaView.inputType = InputType.TYPE_CLASS_PHONE

        // LinkMovementMethod is what routes taps to the ClickableSpans below; the transparent
        // highlight hides the pressed background.
        mTvAuthProtocolView.movementMethod = LinkMovementMethod.getInstance()
        mTvAuthProtocolView.highlightColor =
            ContextCompat.getColor(this, R.color.transparent)
        val content =
            SpannableStringBuilder("点击登录/注册即代表同意《用户许可协议》和《隐私政策》 ")
        // Offsets 0 to 12 cover the lead-in sentence before the first bracket; tapping it flips
        // the consent checkbox instead of opening a page, drawn grey with no underline.
        content.setSpan(object : ClickableSpan(), NoCopySpan {

            override fun onClick(widget: View) {
                // 切换选中状态
                mCbAuthProtocol.isChecked = !mCbAuthProtocol.isChecked
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#959595")
                ds.isUnderlineText = false
            }
        }, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Offsets 12 to 20 cover the eight characters of the bracketed user agreement title,
        // brackets included.
        content.setSpan(
            TextServiceClick(
                ContextCompat.getColor(
                    context!!,
                    R.color.common_molian_primary_color
                ), context!!, "https://h5.company.example/privacy-service/service.html"
            ),
            12,
            20,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Offsets 21 to 27 cover the bracketed privacy policy title, leaving out the joining
        // character at index 20 and the trailing space at index 27.
        content.setSpan(
            TextPrivacyClick(
                ContextCompat.getColor(
                    context!!,
                    R.color.common_molian_primary_color
                ), context!!, "https://h5.company.example/privacy-service/privacy.html"
            ), 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        mTvAuthProtocolView.text = content
        mCdSendCaptchaView.setOnClickListener(this)
        mBtnAuthLoginView.setOnClickListener(this)
    }

    /**
     * Draws its range in textColor without an underline and opens uri in BrowserActivity on tap;
     * TextPrivacyClick below has the same body.
     */
    class TextServiceClick(val textColor: Int, val context: Context, val uri: String) :
        ClickableSpan(), NoCopySpan {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            BrowserActivity.start(context, uri)
        }
    }

    class TextPrivacyClick(val textColor: Int, val context: Context, val uri: String) :
        ClickableSpan(), NoCopySpan {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            BrowserActivity.start(context, uri)
        }
    }

    override fun initData() {
        // The empty default means a first launch leaves the mobile field blank.
        val mobile = kv.getString("MMKV_USER_MOBILE", "");
        if (!TextUtils.isEmpty(mobile)) {
            mEtLoginMobileView.setText(mobile)
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_login -> {
                // 隐藏软键盘
                hideKeyboard(currentFocus)
                val phone = mEtLoginMobileView.text.toString()
                val captcha = mEtLoginCaptchaView.text.toString()
                // Checks run in order: number format, then a code length of exactly 4, then
                // consent, and only the first failure is reported; for example, a valid number
                // with a 3-character code toasts and shakes only the code field.
                if (!RegexUtils.isMobileSimple(phone)) {
                    val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    mEtLoginMobileView.startAnimation(shake)
                } else if (captcha.length != 4) {
                    toast("请输入验证码")
                    val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    mEtLoginCaptchaView.startAnimation(shake)
                } else if (!mCbAuthProtocol.isChecked) {
                    toast("请先同意用户协议")
                } else {


                    EasyHttp.post(this)
                        .api(AppApi.AuthLoginApi().setMobile(phone).setCaptcha(captcha))
                        .request(object :
                            HttpCallback<HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>>(this) {

                            override fun onSucceed(result: HttpData<AppApi.AuthLoginApi.AuthLoginApiDataBean>?) {
                                super.onSucceed(result)

                                // The server message is shown before the success check, so a
                                // rejected login still displays its reason.
                                toast(result?.message)

                                // A null result, or one whose isRequestSucceed is false, leaves
                                // the screen open with nothing cached or stored.
                                if (
                                    result == null ||
                                    !result.isRequestSucceed()
                                ) {
                                    return
                                }

                                // 登录成功后缓存手机号
                                kv.putString("MMKV_USER_MOBILE", phone)
                                // 保存登录返回的 token
                                result.data?.userinfo?.token?.let { token ->
                                    dataViewModel.setToken(token)
                                }
                                // 登录成功后将登录页面关闭
                                finish()

                            }

                            // Request failures end with a generic login-failed toast and no stored
                            // state.
                            override fun onFail(e: Exception) {
                                super.onFail(e)
                                toast("登录失败")

                            }
                        })
                }
            }

            R.id.cv_send_captcha -> {
                // The raw Editable is validated as is; toString is needed only when building the
                // request.
                val phone = mEtLoginMobileView.getText()
                if (RegexUtils.isMobileSimple(phone)) {
                    EasyHttp.post(this)
                        .api(AppApi.AuthLoginSendCaptchaApi().setMobile(phone.toString()))
                        .request(object : HttpCallback<HttpData<String>>(this) {

                            override fun onSucceed(res: HttpData<String>, cache: Boolean) {
                                super.onSucceed(res, cache)
                                // Only a non-null, non-empty data string counts as sent. In that
                                // case focus moves to the code field, the keyboard is forced
                                // visible and the countdown starts. Otherwise any server message
                                // is shown and the countdown stays idle, so the user can tap
                                // again.
                                if (res.data != null && !("" == res.data)) {
                                    toast("短信已发送，请注意查收")
                                    mEtLoginCaptchaView.requestFocus()

                                    activity?.window?.setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                    )

                                    mCdSendCaptchaView.start()

                                } else if (!TextUtils.isEmpty(res.message)) {
                                    toast(res.message)
                                }
                            }

                            override fun onFail(e: Exception) {
                                super.onFail(e)

                            }
                        })
                } else {

                    // An invalid number sends no request; it toasts and shakes the mobile field
                    // instead.
                    toast("手机号码不正确")
                    val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake_anim)
                    mEtLoginMobileView.startAnimation(shake)
                }
            }
        }
    }

    /** [TextView.OnEditorActionListener] */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the code field acts like pressing login while the button is enabled, returning
        // true to consume the action; otherwise false lets the default editor handling run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (mBtnAuthLoginView.isEnabled) {
                // 模拟点击登录按钮
                onClick(mBtnAuthLoginView)
                return true
            }
        }
        return false
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            // 指定导航栏背景颜色
            .navigationBarColor(R.color.white)
            // 状态栏字体不使用深色模式
            .statusBarDarkFont(false)
    }

    /**
     * With only one tracked activity left, going back would leave no screen, so this page finishes
     * and opens HomeActivity; otherwise the base back behaviour applies.
     */
    override fun onLeftClick(titleBar: TitleBar?) {
        // 只剩当前页面时，关闭并跳转到首页
        if (ActivityManager.getInstance()
                .getActivitySet().size == 1
        ) {
            finish()
            startActivity(HomeActivity::class.java)
        } else {
            super.onLeftClick(titleBar)
        }
    }

}
