/*
 * Holds process-wide static state, reached through the shared helper instance: the application
 * context set by init, a boolean flag and a tag.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context

open class AppContext {

    class AppContextHelper {

        fun getContext(): Context = appContext

        /**
         * Must run before getContext, since reading the lateinit field earlier throws
         * UninitializedPropertyAccessException.
         */
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        fun isFlagSet() = flag

        fun setFlag(value: Boolean) {
            flag = value
        }

        fun setTag(logContent: String?) {
            tag = logContent
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context

        @JvmField
        val entries = ArrayList<Any>()

        val helper = AppContextHelper()

        @JvmField
        val pending = ArrayList<Any>()

        private var flag = false

        private var tag: String? = null
    }
}
