/*
 * Handles the profile-service calls behind changing the bound mobile. These cover sending SMS
 * codes through RecordStore with kinds 2 and 5, verifying a kind-5 code, and submitting the new
 * mobile together with its code. Input is trimmed here before each request is built.
 */
package app.account

import api.ApiCalls
import api.SendSmsCodeResult
import api.UserInfoDto
import api.VerifySmsResultDto
import api.ChangeMobileRequest
import api.ServiceLocator
import api.VerifySmsRequest

/**
 * 设置新的手机号或邮箱
 */
object LinkStore {
    /**
     * Target and code are trimmed but still sent when empty. Only key turns into null when it is
     * blank.
     */
    suspend fun insertEntry(target: String, code: String, key: String?): UserInfoDto =
        ApiCalls.callForData {
            ServiceLocator.instance.getProfileService().changeMobile(
                ChangeMobileRequest(
                    mobile = target.trim(),
                    code = code.trim(),
                    aliJwtString = key?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        }
      
    /**
     * captchaCode is passed through untrimmed here, because RecordStore.insertRecord trims every
     * string argument and turns blanks into null.
     */
    suspend fun insertWithKind(mobile: String, captchaVerifyParam: String? = null, captchaCode: String? = null): SendSmsCodeResult {
        return RecordStore.insertRecord(
            mobile = mobile.trim(),
            kind = 2,
            captchaCode = captchaCode,
            captchaVerifyParam = captchaVerifyParam?.trim()?.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * Uses the same kind 5 that removeItem verifies. Key travels as the captcha code, and no
     * captchaVerifyParam is sent.
     */
    suspend fun deleteByValue(target: String, key: String? = null): SendSmsCodeResult =
        RecordStore.insertRecord(mobile = target.trim(), kind = 5, captchaCode = key, captchaVerifyParam = null)

    /**
     * The id is trimmed and sent as the code for kind 5, even when it ends up empty.
     */
    suspend fun removeItem(id: String): VerifySmsResultDto =
        ApiCalls.callForData {
            ServiceLocator.instance.getProfileService().verifySms(
                VerifySmsRequest(kind = 5, code = id.trim())
            )
        }
}
