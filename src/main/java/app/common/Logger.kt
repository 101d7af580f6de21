/*
 * Prints debug log lines under fixed tags through LoggerHelper, but only while a single static
 * switch is on. That switch starts off and is set only when getOrCreate first builds the Logger,
 * to the inverse of AppContext's flag, so calls made before then print nothing.
 */
package app.common

import android.content.Context
import android.text.TextUtils
import android.util.Log

class Logger private constructor(context: Context) {

    class LoggerHelper {

        private fun printIfEnabled(tag: String, msg: String) {
            if (!isEnabled()) return
            Log.d(tag, if (TextUtils.isEmpty(msg)) "println needs a message" else msg)
        }

        fun error(msg: String) {
            printIfEnabled("error_tag", msg)
        }

        fun getOrCreate(context: Context): Logger {
            // Double-checked locking on the class with a volatile instance means concurrent first
            // calls build a single Logger. The application context is stored rather than the one
            // passed in.
            return instance ?: synchronized(Logger::class.java) {
                instance ?: Logger(context.applicationContext).also { instance = it }
            }
        }

        fun http(msg: String) {
            printIfEnabled("http_log", msg)
        }

        fun info(msg: String) {
            printIfEnabled("nim_tag", msg)
        }

        fun log(tag: String, msg: String) {
            printIfEnabled(tag, msg)
        }

        fun logException(e: Exception?) {
            if (e != null) {
                printIfEnabled("error_catch_exception", e.toString())
            }
        }

        fun mixPush(msg: String) {
            printIfEnabled("mixPush_tag", msg)
        }
    }

    companion object {

        @Volatile
        private var instance: Logger? = null

        private var enabled = false

        val helper = LoggerHelper()

        private fun isEnabled() = enabled
    }

    init {
        enabled = !AppContext.helper.isFlagSet()
    }
}
