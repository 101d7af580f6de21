/*
 * Creates Handlers on a Looper and wraps them in HandlerContext dispatchers; main uses the main
 * looper with async set. createHandler uses createAsync on API 28 and later, a hidden
 * three-argument constructor on older releases, and a plain Handler if that constructor is
 * missing.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

/**
 * Any exception thrown while building this dispatcher leaves main null.
 */
@JvmField
val main: HandlerDispatcher? = runCatching {
    HandlerContext(Looper.getMainLooper().createHandler(true))
}.getOrNull()

fun Looper.createHandler(async: Boolean): Handler {
    return if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync is looked up reflectively
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, this) as Handler
        } else {
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType // boolean.class
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(this)
            }
            // The true argument marks this Handler's messages as asynchronous.
            constructor.newInstance(this, null, true)
        }
    } else {
        Handler(this)
    }
}

fun Handler.asDispatcher(name: String?): HandlerDispatcher {
    return HandlerContext(this, name)
}

@Volatile
private var choreographer: Choreographer? = null
