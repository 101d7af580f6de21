/*
 * Changes login bindings through updateBinding and sends kind requests through sendKindRequest.
 * Both return a UserBindStatusDto. The wrapper methods fix the type or kind number so callers pass
 * only the value.
 */
package app.account

import api.ApiCalls
import api.UserBindStatusDto
import api.KindRequest
import api.ServiceLocator
import api.UserBindRequest

/**
 * 解绑登录方式 + 查询绑定状态
 * 
 */
object TypeStore {
    /**
     * Uses binding type 4, sends the trimmed path as unionId and sends no code.
     */
    suspend fun deleteByPath(path: String): UserBindStatusDto =
        deleteByType(type = 4, unionId = path.trim())

    /**
     * Code and unionId go out as given. Only the wrappers trim them.
     */
    suspend fun deleteByType(type: Int, code: String? = null, unionId: String? = null): UserBindStatusDto =
        ApiCalls.callForData {
            ServiceLocator.instance.getProfileService().updateBinding(
                UserBindRequest(type = type, code = code, unionId = unionId)
            )
        }

    /**
     * Uses binding type 3 with the trimmed code and no unionId. The return type is inferred as
     * UserBindStatusDto.
     */
    suspend fun deleteByKey(wechatCode: String) =
        deleteByType(type = 3, code = wechatCode.trim())

    suspend fun deleteByKind(kind: Int): UserBindStatusDto =
        ApiCalls.callForData {
            ServiceLocator.instance.getProfileService()
                .sendKindRequest(KindRequest(kind = kind))
        }

    /**
     * Sends kind 4. clearAllFiles below sends kind 3.
     */
    suspend fun clearAll(): UserBindStatusDto = deleteByKind(4)

    suspend fun clearAllFiles(): UserBindStatusDto = deleteByKind(3)
}
