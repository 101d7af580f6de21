/*
 * Describes a navigation jump as a plain value and builds it from three sources: raw type and
 * target strings, a welfare task's jump info, or a deep link path with its Uri. The create and
 * fromJumpInfo factories trim strings and turn blank ones into null, so callers can test for null
 * instead of emptiness. fromPath maps known paths to fixed page, chapter, product, route,
 * membership, web or category jumps, and returns null for anything it doesn't recognise.
 */
package app.navigation

import android.net.Uri
import app.welfare.WelfareTaskJump

/**
 * Fields that a factory doesn't set stay null. Task jumps fill taskJumpType through relationId and
 * leave the string jumpType null.
 */
data class AppJumpRequest(
    val jumpType: String? = null,
    val jumpTarget: String? = null,
    val title: String = "",
    val moduleId: String? = null,
    val taskJumpType: Int? = null,
    val userAction: Int? = null,
    val actionType: Int? = null,
    val relationId: Long? = null,
    val slotCode: String? = null,
    val productType: Int? = null,
){

    companion object {
        fun create(
            jumpType: String?, jumpTarget: String?, title: String = "",
            moduleId: String? = null, slotCode: String? = null, productType: Int? = null
        ): AppJumpRequest {
            // jumpType, jumpTarget and slotCode are trimmed and blank values become null, so "
            // rank " becomes "rank" and "  " becomes null. title, moduleId and productType pass
            // through unchanged, and the task fields stay null.
            return AppJumpRequest(
                jumpType = jumpType?.trim()?.takeIf { it.isNotEmpty() },
                jumpTarget = jumpTarget?.trim()?.takeIf { it.isNotEmpty() },
                title = title, moduleId = moduleId, slotCode = slotCode?.trim()?.takeIf { it.isNotEmpty() },
                productType = productType
            )
        }

        /** A system message's jump: its type and target as in [create]. */
        fun fromMessage(jumpType: String?, jumpTarget: String?, title: String): AppJumpRequest =
            create(jumpType, jumpTarget, title)

        /**
         * The task's integer jump type goes into taskJumpType and not jumpType. Only jumpValue is
         * trimmed, and a blank one gives a null target.
         */
        fun fromJumpInfo(jump: WelfareTaskJump, title: String): AppJumpRequest {
            return AppJumpRequest(
                jumpTarget = jump.jumpValue?.trim()?.takeIf { it.isNotEmpty() },
                title = title,
                taskJumpType = jump.jumpType,
                userAction = jump.userAction,
                actionType = jump.actionType,
                relationId = jump.relationId,
            )
        }

        /**
         * The path is matched exactly and case-sensitively, without trimming, so "/Home" returns
         * null while both "home" and "/home" open system messages. fullUrl is read only for the
         * browser path.
         */
        fun fromPath(path: String, uri: Uri, fullUrl: String): AppJumpRequest? {
            return when (path) {
                "/checkinpage" -> AppJumpRequest(jumpType = "app_page", jumpTarget = "checkinpage")
                "/collect" -> AppJumpRequest(jumpType = "app_page", jumpTarget = "bookshelf")
                "/msg_community", "/msg", "home", "/home", "/comment" ->
                    AppJumpRequest(
                        jumpType = "app_page",
                        jumpTarget = "system_messages",
                    )
                else -> {
                    when (path) {
                        "/home/detail" -> {
                            val novelid = uri.getQueryParameter("novelid").orEmpty()
                            val chapterno = uri.getQueryParameter("noveltitleno").orEmpty()
                            // Both query values are required.
                            // "/home/detail?novelid=12&noveltitleno=3" gives the target "12:3",
                            // and a missing noveltitleno makes the whole result null.
                            if (novelid.isEmpty() || chapterno.isEmpty()) return null
                            AppJumpRequest(
                                jumpType = "chapter",
                                jumpTarget = "$novelid:$chapterno",
                            )
                        }
                        "/home/novelindex",
                        "/noveldetail" -> {
                            val novelid = uri.getQueryParameter("novelid").orEmpty()
                            if (novelid.isEmpty()) return null
                            // The target is the bare novelid. Without it the request is null and
                            // not a product jump with no target.
                            AppJumpRequest(jumpType = JumpKind.PRODUCT.value, jumpTarget = novelid)
                        }
                        "/ranking" ->
                            AppJumpRequest(jumpType = JumpKind.ROUTE.value, jumpTarget = RouteKind.RANK.value)
                        "/appvippage" -> AppJumpRequest(jumpType = "membership")
                        "/home/recharge" -> AppJumpRequest(jumpType = "membership")
                        "/rechargevip" -> AppJumpRequest(jumpType = "membership")
                        "/app/browser" -> AppJumpRequest(jumpType = JumpKind.H5.value, jumpTarget = fullUrl)
                        "/classify" -> AppJumpRequest(jumpType = JumpKind.CATEGORY.value)
                        else -> null
                    }
                }
            }

        }
    }
}
