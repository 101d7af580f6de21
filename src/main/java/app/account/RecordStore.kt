/*
 * Sends an SMS code request for a given scene kind through the profile service and returns the
 * response data. LinkStore builds on this call. Because every string is normalised here, callers
 * may pass raw input.
 */
package app.account

import api.ApiCalls
import api.SendSmsCodeResult
import api.SendSmsCodeRequest
import api.ServiceLocator

/**
 * 发送验证码
 * 
 */
object RecordStore {
    
    
    /**
     * 发送验证码，字符串参数去除首尾空白后为空时按 null 发送
     * @param mobile 邮箱、手机号
     * @param kind 场景
     * @param captchaVerifyParam 行为验证码参数（可选）
     */
    suspend fun insertRecord(
        mobile: String? = null,
        kind: Int,
        captchaCode: String? = null,
        captchaVerifyParam: String? = null
    ): SendSmsCodeResult {
        // Mobile may be omitted entirely. In that case the request carries only the kind and the
        // captcha fields.
        return ApiCalls.callForData {
            ServiceLocator.instance.getProfileService().sendSmsCode(
                SendSmsCodeRequest(
                    mobile = mobile?.trim()?.takeIf { it.isNotEmpty() },
                    captchaCode = captchaCode?.trim()?.takeIf { it.isNotEmpty() },
                    kind = kind,
                    captchaVerifyParam = captchaVerifyParam?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        }
    }
    
}
