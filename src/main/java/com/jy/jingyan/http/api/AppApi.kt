/*
 * Groups the request descriptors for the com.hjq.http client. Each nested class implements
 * IRequestApi and returns an endpoint path from getApi. Its private fields hold the request's
 * inputs, set through chained setters that return the same instance, and nested data classes
 * describe the response payloads. The client reads the path, and CartoonTransformApi also supplies
 * a body type through IRequestType. In the video-merge steps, IndexVideoMergeResultBean's String
 * mergeVideoLogId has the same type as the value IndexVideoMergeResultApi accepts.
 */
package com.jy.jingyan.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import java.io.File

object AppApi {

    /**
     * Both fields stay null until their setters run, and each setter returns this, so a call reads
     * as AuthLoginApi().setMobile(m).setCaptcha(c).
     */
    class AuthLoginApi: IRequestApi {
        private var mobile: String? = null
        private var captcha: String? = null
        fun setMobile(mobile: String?): AuthLoginApi {
            this.mobile = mobile
            return this
        }

        fun setCaptcha(captcha: String?): AuthLoginApi {
            this.captcha = captcha
            return this
        }

        override fun getApi(): String = "/mobilelogin"

        /**
         * The login response keeps the user record one level down, under userinfo, rather than at
         * the top level.
         */
        data class AuthLoginApiDataBean(
            val userinfo: AuthLoginApiUserBean
        )

        /**
         * The property names keep the response's snake_case keys as they stand, so no renaming
         * annotations are needed. Every property here has a non-null type.
         */
        data class AuthLoginApiUserBean(
            val id:Int,
            val mobile: String,
            val nickname: String,
            val score: Int,
            val token: String,
            val user_id: Int,
            val username: String,
            val expiretime: Int,
            val expires_in: Int,
            val createtime: Int,
            val avatar: String
        )
    }

    /**
     * The token is the only input, and it stays null unless setToken is called.
     */
    class AuthGetUserInfoApi: IRequestApi {
        private var token: String? = null
        fun setToken(token: String?): AuthGetUserInfoApi {
            this.token = token
            return this
        }
        override fun getApi(): String = "/userInfo"

        /**
         * Expiry appears twice: as the overdue flag and as vip_end_date, which is a String rather
         * than a number.
         */
        data class AuthUserInfoBean(
            val id: Int,
            val mobile: String,
            val overdue: Boolean,
            val username: String,
            val avatar: String,
            val vip_end_date: String,
        )

    }

    class AuthLoginSendCaptchaApi: IRequestApi {
        private var mobile: String? = null
        /**
         * The event defaults to "mobilelogin", the same text as AuthLoginApi's path, so a captcha
         * requested without setEvent carries that event. Calling setEvent(null) clears it.
         */
        private var event: String? = "mobilelogin"
        fun setMobile(mobile: String?): AuthLoginSendCaptchaApi {
            this.mobile = mobile
            return this
        }

        fun setEvent(event: String?): AuthLoginSendCaptchaApi {
            this.event = event
            return this
        }

        override fun getApi(): String =  "/smsSend"
    }

    /**
     * The image can come from the constructor or be replaced later through setFile. Either value
     * may be null.
     */
    class CartoonTransformApi(private var file: File?): IRequestApi, IRequestType {

        fun setFile(image: File?): CartoonTransformApi {
            this.file = image
            return this
        }

        /**
         * This is the only class here that picks a body type, and it picks FORM. The other classes
         * leave the choice to the client's default.
         */
        override fun getBodyType(): BodyType = BodyType.FORM

        override fun getApi(): String =  "/api/index/mergeCartoon"
        data class CartoonTransformResultBean(
            val old_url: String,
            val res_url: String,
            val user_id: Int,
        )
    }

    class GetIndexTypeApi: IRequestApi {
        override fun getApi(): String = "/typeList"

        data class IndexTypeBean(
            val id: Int,
            val key: Int,
            val name: String,
            val sort: Int,
        )
    }

    /**
     * Without setters the request asks for page 1 with 10 items. For example, setPage(3) with the
     * default limit asks for the third group of 10.
     */
    class GetIndexVideoByTypeIdApi: IRequestApi {
        private var typeId: Int? = null
        private var page: Int = 1
        private var limit: Int = 10
        fun setTypeId(typeId: Int): GetIndexVideoByTypeIdApi {
            this.typeId = typeId
            return this
        }

        fun setPage(page: Int): GetIndexVideoByTypeIdApi {
            this.page = page
            return this
        }

        fun setLimit(limit: Int): GetIndexVideoByTypeIdApi {
            this.limit = limit
            return this
        }
        override fun getApi(): String = "/videoList"

        /**
         * Paging values keep the response's spellings and types, so current_pag has no trailing e
         * and per_page is a String while total is an Int. The list for the page sits in data.
         */
        data class IndexVideoObjectBean(
            val current_pag: Int,
            val last_page: Int,
            val per_page: String,
            val total: Int,
            val data: List<IndexVideoBean>
        )

        data class IndexVideoBean(
            val cover_file: String,
            val create_time: String,
            val head_image: String,
            val id: Int,
            val imageheight: String,
            val imagewidth: String,
            val meiri: Int,
            val renqi: Int,
            val videoType_id: Int,
            val video_file: String
        )

    }

    class IndexVideoMergeApi: IRequestApi {
        /**
         * Both ids take Int and stay null until set.
         */
        private var photoId: Int? = null
        private var videoId: Int? = null

        fun setVideoId(videoId: Int): IndexVideoMergeApi {
            this.videoId = videoId
            return this
        }

        fun setPhotoId(photoId: Int): IndexVideoMergeApi {
            this.photoId = photoId
            return this
        }
        override fun getApi(): String = "/mergeVideo"

        /**
         * The only result is the log id, typed String.
         */
        data class IndexVideoMergeResultBean(
            val mergeVideoLogId: String
        )
    }

    class IndexVideoMergeResultApi: IRequestApi {
        private var mergeVideoLogId: String? = null

        /**
         * This accepts the String mergeVideoLogId returned in IndexVideoMergeResultBean.
         */
        fun setMergeVideoLogId(mergeVideoLogId: String): IndexVideoMergeResultApi {
            this.mergeVideoLogId = mergeVideoLogId
            return this
        }

        override fun getApi(): String = "/mergeRes"
    }

    class IndexUploadPhotoApi: IRequestApi {
        /**
         * The photo travels as the String in content, which is null until setContent is called.
         */
        private var content: String? = null

        fun setContent(content: String): IndexUploadPhotoApi {
            this.content = content
            return this
        }

        override fun getApi(): String = "/uploadToOss"
        /**
         * The photo_id here is a String, while IndexVideoMergeApi.setPhotoId takes an Int.
         */
        data class IndexUploadPhotoApiResultBean(
            val photo_id: String ,
            val photo_img: String
        )
    }

    class UserPhotoListApi: IRequestApi {
        override fun getApi(): String = "/photoList"

        data class UserUploadPhoto(
            val id: Int,
            val create_time: String,
            val photo_img: String,
            val user_id: Int,
        )
    }


    class VipTypeListApi: IRequestApi {
        override fun getApi(): String = "/payList"
        /**
         * Price fields are Strings, while day and type are Ints.
         */
        data class VipTypeBean(
            val id: Int,
            val ad_price: String,
            val day: Int,
            val des: String,
            val pay_type: String,
            val price: String,
            val pricetext: String,
            val product_id: String,
            val title: String,
            val type: Int,
        )
    }

    class VipOrderApi: IRequestApi {
        private var id: Int? = null
        private var payType: String? = null

        fun setId(id: Int): VipOrderApi {
            this.id = id
            return this
        }

        fun setPayType(payType:String): VipOrderApi {
            this.payType = payType
            return this
        }
        override fun getApi(): String = "/api/pay/submitWXOrder"
        /**
         * Each property mirrors a key of the order response, so the names stay as the server sends
         * them.
         */
        data class VipOrderBean(
            val appid: String,
            val noncestr: String,
            val wxpayPackage: String,
            val partnerid: String,
            val prepayid: String,
            val timestamp: String,
            val key: String,
            val sign: String,
            val pay_str: String,
            val unique_identifier: String
        )


    }

}
