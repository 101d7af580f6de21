/*
 * Sets a per-process WebView storage directory and, at startup, initializes shared helpers,
 * deep-link tracking, the HTTP client, Retrofit and a saved token, then wraps the
 * uncaught-exception handler. The HTTP client is configured before RetrofitHolder.install receives
 * HttpClient.client, so the Retrofit it installs sees the interceptor added in configureApp. Coil
 * asks this class for its image loader through ImageLoaderFactory.
 */
package com.fendetra.view

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import app.common.ActivityTracker
import app.common.AppContext
import app.common.Logger
import app.deeplink.DeepLinkRouter
import app.loader.LoaderFactory
import app.network.ClientBuilder
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.RequestHeaders
import app.network.RetrofitBuilder
import app.network.RetrofitHolder
import app.network.TokenCache
import app.view.Flags
import coil.ImageLoader
import coil.ImageLoaderFactory

class App : MultiDexApplication(), ImageLoaderFactory {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // WebView.setDataDirectorySuffix and Application.getProcessName exist only from API 28.
        // The suffix must be set before any WebView is created in the process; otherwise the call
        // throws and only the stack trace is printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Give each process its own WebView data directory
                WebView.setDataDirectorySuffix(Application.getProcessName())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        ActivityTracker.register(this)

        AppContext.helper.init(this)
        AppContext.helper.setFlag(Flags.ENABLED)
        AppContext.helper.setTag("2026/11/03 15:38:59")

        Logger.helper.getOrCreate(this)
        DeepLinkRouter.initTracking(this)

        HttpClient.configure {
            configureApp(this@App, this)
        }
        RetrofitHolder.install(HttpClient.client, ::installEmpty)
        TokenCache.loadToken(this)

        // Log uncaught exceptions before passing them on to the previous handler
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            logUncaughtException(defaultExceptionHandler, t, e)
        }
    }

    override fun newImageLoader(): ImageLoader {
        return LoaderFactory.createImageLoader(this)
    }

    companion object {
        private fun configureApp(app: App, builder: ClientBuilder) {
            builder.skipExisting(app)
            // The headers come from the lambda passed here, so RequestHeaders is consulted only
            // when the interceptor invokes it, not during configuration.
            builder.addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) {
                buildDefaults(app)
            })
        }

        private fun buildDefaults(app: App): Map<String, String> {
            return RequestHeaders.requestHeaders(app)
        }

        private fun installEmpty(@Suppress("UNUSED_PARAMETER") builder: RetrofitBuilder) {}

        private fun logUncaughtException(
            defaultHandler: Thread.UncaughtExceptionHandler?,
            t: Thread,
            e: Throwable
        ) {
            android.util.Log.e("ExampleApp", "Uncaught exception in thread ${t.name}", e)
            e.printStackTrace()
            // Forwarding keeps the platform's default behavior, such as ending the process. With
            // no previous handler, the exception is only logged.
            defaultHandler?.uncaughtException(t, e)
        }
    }
}
