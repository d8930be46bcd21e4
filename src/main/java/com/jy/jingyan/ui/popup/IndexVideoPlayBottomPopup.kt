/*
 * Shows a bottom sheet where the user picks one of their uploaded photos, or takes or chooses a
 * new one, to merge with the video in `videoInfo`. On creation it fetches the user's photo list
 * into a horizontal list. Tapping a photo sends a merge request with that photo's id and the video
 * id. The camera and album paths compress the image on an IO coroutine, upload it as a base64 data
 * URI, then fetch the list again so the new photo shows. A merge reply with code 11 offers the VIP
 * screen; any other successful reply closes the sheet and opens the synthesizing screen.
 */
package com.jy.jingyan.ui.popup

import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.UriUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.hjq.http.listener.OnHttpListener
import com.jy.jingyan.R
import com.jy.jingyan.action.ToastAction
import com.jy.jingyan.http.api.AppApi.GetIndexVideoByTypeIdApi
import com.jy.jingyan.http.api.AppApi.IndexUploadPhotoApi
import com.jy.jingyan.http.api.AppApi.IndexVideoMergeApi
import com.jy.jingyan.http.api.AppApi.UserPhotoListApi
import com.jy.jingyan.http.glide.GlideApp
import com.jy.jingyan.http.model.HttpData
import com.jy.jingyan.ui.activity.CameraActivity
import com.jy.jingyan.ui.activity.ImageSelectActivity
import com.jy.jingyan.ui.activity.IndexSynthesizingActivity
import com.jy.jingyan.ui.activity.IndexVideoPlayActivity
import com.jy.jingyan.ui.activity.VipActivity
import com.jy.jingyan.ui.dialog.MessageDialog
import com.jy.jingyan.utils.CommonUtil
import com.lxj.xpopup.core.BottomPopupView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.SpacesItemDecoration

class IndexVideoPlayBottomPopup(val activity: IndexVideoPlayActivity, private val videoInfo: GetIndexVideoByTypeIdApi.IndexVideoBean) :
    BottomPopupView(activity.context), ToastAction, OnHttpListener<Any> {
    private val mPopupTitleBar by lazy { findViewById<TitleBar>(R.id.popup_title_bar) }
    private val mRvPhotosView by lazy { findViewById<ByRecyclerView>(R.id.rv_photos) }
    private val mCvTakePhotoView by lazy { findViewById<CardView>(R.id.cv_take_photo) }
    private val mCvAlbumView by lazy { findViewById<CardView>(R.id.cv_album) }
    lateinit var userPhotosAdapter: UserPhotosAdapter

    override fun onCreate() {
        super.onCreate()
        userPhotosAdapter = UserPhotosAdapter()
        // Posted so the fetch runs after onCreate returns, once the list below has its layout
        // manager and this adapter attached.
        activity.post { onGetUserUploadPhotos() }

        mPopupTitleBar?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
            }

            override fun onTitleClick(titleBar: TitleBar?) {
            }

            // Only the right title button does anything; it closes the sheet.
            override fun onRightClick(titleBar: TitleBar?) {
                dismiss()
            }

        })

        mRvPhotosView?.let {
            val spaces = SpacesItemDecoration(it.context, 0)
            // Puts 32 units of transparent spacing between the photos in the horizontal list.
            spaces.setParam(R.color.transparent, 32)
            it.addItemDecoration(spaces)
            val linearLayoutManager = LinearLayoutManager(it.context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            it.layoutManager = linearLayoutManager
            it.adapter = userPhotosAdapter


            // Reads the tapped item from the adapter's current data and sends only its id on to
            // onConfirmPhoto.
            it.setOnItemClickListener { recyclerView, position ->
                onConfirmPhoto(userPhotosAdapter.getItemData(position).id)
            }
        }

        //拍照
        mCvTakePhotoView?.setOnClickListener {
            CameraActivity.start(activity, object : CameraActivity.OnCameraListener {
                override fun onSelected(file: File) {

                    // The coroutine runs in GlobalScope on the IO dispatcher, so it is not tied to
                    // the sheet's lifetime. The loading dialog opened here is hidden only in
                    // onUploadPhoto's callbacks.
                    GlobalScope.launch(Dispatchers.IO) {
                        activity.showDialog()
                        // The callback receives the URI of the compressed copy, which is turned
                        // back into a File for the upload.
                        CommonUtil.compressImage(context, listOf(file)) { _, uri ->

                            onUploadPhoto(UriUtils.uri2File(uri))
                        }
                    }
                }

                override fun onError(details: String) {
                    // No loading dialog has been shown on this path, so a toast is all that is
                    // needed.
                    activity.toast(details)


                }

            })
        }
        //从相册
        mCvAlbumView?.setOnClickListener {
            ImageSelectActivity.start(activity, object : ImageSelectActivity.OnPhotoSelectListener {
                override fun onSelected(data: MutableList<String>) {
                    GlobalScope.launch(Dispatchers.IO) {
                        activity.showDialog()

                        // Only the first selected path is compressed and uploaded.
                        CommonUtil.compressImage(context, listOf(File(data[0]))) { _, uri ->
                            onUploadPhoto(UriUtils.uri2File(uri))

                        }
                    }

                }

                // Cancelling the picker leaves the sheet as it is.
                override fun onCancel() {

                }

            })
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.activity_index_video_play_bottom_selected_photos_popup
    }

    /**
     * Replaces the whole list with the server's result. It runs when the sheet opens and after
     * each successful upload. A reply flagged unsuccessful and a transport failure give the same
     * toast.
     */
    fun onGetUserUploadPhotos() {
        EasyHttp.post(this)
            .api(UserPhotoListApi())
            .request(object : HttpCallback<HttpData<List<UserPhotoListApi.UserUploadPhoto>>>(this@IndexVideoPlayBottomPopup) {
                override fun onSucceed(result: HttpData<List<UserPhotoListApi.UserUploadPhoto>>) {
                    if (result.isRequestSucceed) {
                        userPhotosAdapter.setNewData(result.data)

                    } else {
                        toast("获取照片失败")
                    }

                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    toast("获取照片失败")
                }

            })
    }

    /**
     * Builds `data:<mime>;base64,<bytes>` from the whole file read into memory. For example,
     * `/x/a.png` gives `data:image/png;base64,...`. The callback is bound to the activity, which
     * owns the loading dialog.
     */
    fun onUploadPhoto(image: File) {
        val base64Img =
            StringBuilder("data:").append(getMimeType(image.path)).append(";base64,").append(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(image))).toString()
        EasyHttp.post(this)
            .api(IndexUploadPhotoApi().setContent(base64Img))
            .request(object : HttpCallback<HttpData<IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>>(activity) {
                override fun onSucceed(result: HttpData<IndexUploadPhotoApi.IndexUploadPhotoApiResultBean>) {
                    super.onSucceed(result)
                    activity.hideDialog()
                    // After an upload succeeds, the list is fetched again rather than having the
                    // new photo appended locally.
                    if (result.isRequestSucceed) {
                        onGetUserUploadPhotos()
                    } else {
                        activity.toast(result.message)
                    }

                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    activity.hideDialog()
                }

            })
    }

    /**
     * Sends the chosen photo id with `videoInfo.id`. The reply decides whether the user is sent to
     * the VIP screen or on to synthesis.
     */
    private fun onConfirmPhoto(photoId: Int) {
        EasyHttp.post(this)
            .api(IndexVideoMergeApi().setPhotoId(photoId).setVideoId(videoInfo.id))
            .request(object : HttpCallback<HttpData<IndexVideoMergeApi.IndexVideoMergeResultBean>>(this@IndexVideoPlayBottomPopup) {
                override fun onSucceed(result: HttpData<IndexVideoMergeApi.IndexVideoMergeResultBean>) {

                    // Code 11 is checked before isRequestSucceed, so it always shows the prompt.
                    // Confirming opens VipActivity and finishes the play activity; cancelling
                    // leaves the sheet open.
                    if (result.code == 11) {
                        MessageDialog.Builder(context)
                            .setTitle("系统提示")
                            .setMessage(result.message)
                            .setConfirm(R.string.common_confirm)
                            .setCancel(R.string.common_cancel)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onCancel(dialog: BaseDialog?) {
                                }

                                override fun onConfirm(dialog: BaseDialog?) {
                                    activity.startActivity(VipActivity::class.java)
                                    activity.finish()
                                }

                            })
                            .show()

                    } else if (result.isRequestSucceed) {
                        dismiss()
                        activity.startActivity(
                            Intent(
                                context,
                                IndexSynthesizingActivity::class.java
                            ).putExtra("mergeVideoLogId", result.data?.mergeVideoLogId)
                        )


                    }

                }

                // This override shows the exception's message as a toast and does not call super.
                override fun onFail(e: Exception?) {
                    toast(e?.message)
                }

            })

    }

    /**
     * These empty callbacks exist so the popup can be passed as the OnHttpListener in
     * `this@IndexVideoPlayBottomPopup`; each request's own callback overrides what it needs.
     */
    override fun onSucceed(result: Any?) {
    }

    override fun onFail(e: Exception?) {
    }

    /**
     * Takes the extension from the path and looks up its MIME type. If there is no extension or no
     * known mapping, it returns `image/jpeg`. For example, `a.webp` gives `image/webp`, while a
     * path with no extension falls back to JPEG.
     */
    private fun getMimeType(path: String): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return if (extension == null || mimeType == null) "image/jpeg" else mimeType
    }


    /**
     * Each row loads `photo_img` into its image view through Glide bound to the activity. A null
     * bean leaves the view untouched.
     */
    inner class UserPhotosAdapter : BaseRecyclerAdapter<UserPhotoListApi.UserUploadPhoto>(R.layout.activity_index_video_play_photo_item) {
        override fun bindView(
            holder: BaseByViewHolder<UserPhotoListApi.UserUploadPhoto>,
            bean: UserPhotoListApi.UserUploadPhoto?,
            position: Int
        ) {
            holder.getView<ImageView>(R.id.iv_user_photo)?.let {
                bean?.let { userPhoto ->
                    GlideApp.with(activity).load(userPhoto.photo_img).into(it)

                }
            }

        }


    }


}
