// Part of the API stand-in: the shape of data/seed.json (read with Gson; every field may be absent).
package stubserver

import com.google.gson.Gson
import java.io.File

class Seed {
    var guestChapterLimit: Int? = null
    var sessionDays: Int? = null
    var smsCodeMinutes: Int? = null
    var smsResendSeconds: Int? = null
    var categories: List<SeedCategory>? = null
    var comics: List<SeedWork>? = null
    var dramas: List<SeedWork>? = null
    var home: SeedHome? = null
    var searchKeywords: List<String>? = null
    var agreements: List<SeedAgreement>? = null
    var appVersion: SeedVersion? = null
    var retainShortcuts: List<SeedShortcut>? = null
    var goods: List<SeedGoods>? = null
    var payMethods: List<SeedPayMethod>? = null
    var orderPayMinutes: Int? = null
    var welfare: SeedWelfare? = null
    var broadcastMessages: List<SeedMessage>? = null
    var users: List<SeedUser>? = null

    companion object {
        /**
         * Reads the seed from the system property `stub.seed` if set, else from
         * `stubs/server/data/seed.json` under the working directory (the project root when started
         * by Maven or the tests).
         */
        fun load(): Seed {
            val path = System.getProperty("stub.seed")
                ?: File(System.getProperty("user.dir"), "stubs/server/data/seed.json").path
            return Gson().fromJson(File(path).readText(Charsets.UTF_8), Seed::class.java)
        }
    }
}

class SeedCategory { var categoryId: String? = null; var categoryName: String? = null }

class SeedWork {
    var productId: Long? = null
    var name: String? = null
    var author: String? = null
    var intro: String? = null
    var recommendCopy: String? = null
    var categoryIds: List<String>? = null
    var audience: String? = null
    var isSerializing: Int? = null
    var isHot: Int? = null
    var youth: Boolean? = null
    var readCount: Long? = null
    var collectCount: Long? = null
    var score: String? = null
    var listedDaysAgo: Int? = null
    var updatedDaysAgo: Int? = null
    var recentReads: Map<String, Long>? = null
    var chapters: List<SeedChapter>? = null
    var episodes: List<SeedChapter>? = null
    var adaptDramaIds: List<Long>? = null
    var sourceComicId: Long? = null
    var screenType: Int? = null
    var isAi: Int? = null
}

class SeedChapter {
    var name: String? = null
    var access: String? = null
    var price: Int? = null
    var pages: Int? = null
    var durationSec: Int? = null
}

class SeedHome { var channels: List<SeedChannel>? = null }

class SeedChannel {
    var channelId: String? = null
    var channelCode: String? = null
    var channelName: String? = null
    var channelStyleType: Int? = null
    var modules: List<SeedModule>? = null
}

class SeedModule {
    var moduleId: String? = null
    var moduleCode: String? = null
    var moduleType: String? = null
    var layoutStyle: String? = null
    var dataSourceType: String? = null
    var title: String? = null
    var productIds: List<Long>? = null
    var navs: List<SeedNav>? = null
    var rule: SeedRule? = null
}

class SeedNav { var title: String? = null; var jumpType: String? = null; var jumpTarget: String? = null }

class SeedRule { var productType: Int? = null; var audience: String? = null; var sort: String? = null; var status: Int? = null }

class SeedAgreement {
    var agreementCode: String? = null
    var title: String? = null
    var version: String? = null
    var publishDaysAgo: Int? = null
    var content: String? = null
}

class SeedVersion {
    var latestVersion: String? = null
    var minSupportedVersion: String? = null
    var updateTitle: String? = null
    var updateContent: String? = null
}

class SeedShortcut {
    var configId: Long? = null
    var shortcutCode: String? = null
    var type: Int? = null
    var title: String? = null
    var jumpType: Int? = null
    var jumpTarget: String? = null
    var goodsProductId: Long? = null
}

class SeedGoods {
    var productId: Long? = null
    var productCode: String? = null
    var productName: String? = null
    var price: Double? = null
    var originalPrice: Double? = null
    var vipDays: Int? = null
}

class SeedPayMethod {
    var payChannel: Int? = null
    var channelName: String? = null
    var payScene: Int? = null
    var payWay: String? = null
    var payType: String? = null
    var sort: Int? = null
    var channelTypes: List<Int>? = null
}

class SeedWelfare {
    var exchangeRate: Long? = null
    var newUserCash: Double? = null
    var groups: List<SeedTaskGroup>? = null
    var withdrawChannels: List<SeedWithdrawChannel>? = null
    var autoAuditMax: Double? = null
}

class SeedTaskGroup {
    var taskMainId: Long? = null
    var taskType: Int? = null
    var title: String? = null
    var subtitle: String? = null
    var subTasks: List<SeedTask>? = null
}

class SeedTask {
    var taskSubId: Long? = null
    var kind: String? = null
    var signInType: Int? = null
    var title: String? = null
    var subtitle: String? = null
    var tag: String? = null
    var userAction: Int? = null
    var actionType: Int? = null
    var jumpType: Int? = null
    var jumpValue: String? = null
    var rewardCoin: Int? = null
    var targetValue: Int? = null
    var cycle: String? = null
    var stageTaskFlag: Int? = null
    var autoGrant: Boolean? = null
    var withdrawRuleId: Long? = null
    var withdrawAmount: Double? = null
    var stages: List<SeedStage>? = null
}

class SeedStage { var stageName: String? = null; var targetValue: Int? = null; var rewardCoin: Int? = null }

class SeedWithdrawChannel {
    var accountType: Int? = null
    var accountTypeDesc: String? = null
    var appId: String? = null
    var redirectUri: String? = null
}

class SeedMessage {
    var title: String? = null
    var content: String? = null
    var messageType: Int? = null
    var messageSource: Int? = null
    var daysAgo: Int? = null
    var jumpType: String? = null
    var jumpTarget: String? = null
}

class SeedUser {
    var userId: Long? = null
    var mobile: String? = null
    var nickname: String? = null
    var registerType: Int? = null
    var registeredDaysAgo: Int? = null
    var shelf: List<Long>? = null
    var history: List<SeedHistory>? = null
}

class SeedHistory { var productId: Long? = null; var chapterNo: Int? = null; var daysAgo: Int? = null }
