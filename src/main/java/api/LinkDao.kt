package api

import app.bookshelf.BookshelfDeleteRequest
import app.bookshelf.BookshelfPageDto
import app.feed.UserMessageApiVo
import app.feed.UserMessagesReadRequest
import app.feed.UserMessagesUnreadCountDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户接口：登录、资料、短信、绑定、青少年模式、反馈、书架、消息
 */
interface LinkDao {
    /** 登录 */
    @POST("api/user/login")
    suspend fun updateProfile(@Body request: UserLoginRequest): ApiEnvelope<UserLoginResultDto>

    /** 修改资料（nickname / bio / birthday / gender / avatar） */
    @POST("api/user/profile/update")
    suspend fun updateProfile(@Body payload: Map<String, @JvmSuppressWildcards Any?>): ApiEnvelope<UserInfoDto>

    /** 上传头像（Base64） */
    @POST("api/user/avatar")
    suspend fun getUserInfo(@Body request: PhoneRequest): ApiEnvelope<UserInfoDto>

    @GET("api/user/profile")
    suspend fun getProfile(): ApiEnvelope<UserInfoDto>

    /** 退出登录 */
    @POST("api/user/logout")
    suspend fun logout(): ApiEnvelope<Any>

    @POST("api/user/sync")
    suspend fun syncProfile(): ApiEnvelope<Any>

    @POST("api/user/sms/send")
    suspend fun sendSmsCode(@Body request: SendSmsCodeRequest): ApiEnvelope<SendSmsCodeResult>

    /** 校验短信验证码，返回 verifyToken */
    @POST("api/user/sms/verify")
    suspend fun sendSmsCode(@Body request: VerifySmsRequest): ApiEnvelope<VerifySmsResultDto>

    @POST("api/user/sms/verify")
    suspend fun verifySms(@Body request: VerifySmsRequest): ApiEnvelope<VerifySmsResultDto>

    @POST("api/user/mobile/change")
    suspend fun changeMobile(@Body request: ChangeMobileRequest): ApiEnvelope<UserInfoDto>

    @POST("api/user/bind")
    suspend fun updateBinding(@Body request: UserBindRequest): ApiEnvelope<UserBindStatusDto>

    /** 解绑 */
    @POST("api/user/unbind")
    suspend fun sendKindRequest(@Body request: KindRequest): ApiEnvelope<UserBindStatusDto>

    /** 注销账号 */
    @POST("api/user/cancel")
    suspend fun cancelAccount(@Body request: UserAccountCancelRequest): ApiEnvelope<Any>

    @POST("api/user/youth-mode")
    suspend fun setYouthMode(@Body request: YouthModeRequest): ApiEnvelope<UserInfoDto>

    @POST("api/user/youth-mode/reset-password")
    suspend fun resetPassword(@Body request: ProfilePasswordResetRequest): ApiEnvelope<UserInfoDto>

    @POST("api/user/feedback")
    suspend fun submitFeedback(@Body request: UserFeedbackRequest): ApiEnvelope<Any>

    @GET("api/bookshelf/list")
    suspend fun getBookshelf(
        @Query("syncType") syncType: Int,
        @Query("keyword") keyword: String?,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sortOrder") sortOrder: String,
        @Query("sortField") sortField: Int,
        @Query("productType") productType: Int?,
    ): ApiEnvelope<BookshelfPageDto>

    @POST("api/bookshelf/delete")
    suspend fun deleteBookshelf(@Body request: BookshelfDeleteRequest): ApiEnvelope<Any>

    @GET("api/message/list")
    suspend fun fetchPage(
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("messageType") messageType: Int?,
        @Query("messageSource") messageSource: Int?,
    ): ApiEnvelope<PagePayload<UserMessageApiVo>>

    @GET("api/message/unread-count")
    suspend fun fetchUnreadCount(@Query("messageType") messageType: Int?): ApiEnvelope<UserMessagesUnreadCountDto>

    @POST("api/message/clear")
    suspend fun clearMessages(@Query("messageType") messageType: Int?): ApiEnvelope<Any>

    @POST("api/message/read")
    suspend fun markRead(@Body request: UserMessagesReadRequest): ApiEnvelope<Any>
}
