package app.loader

import android.content.Context
import j0.h
import storage.disk.a_2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import imagecache.c_2
import r0.b_2
import app.network.RequestHeaders
import va.b1_2
import java.io.File

/**
 * ImageLoader 工厂类
 * 
 */
object LoaderFactory {
    
    /**
     * 创建配置好的 ImageLoader 实例
     */
    fun createImageLoader(context: Context): h {
        // Only the application context is passed on, so the loader, caches and interceptor never
        // keep the caller's context.
        val appContext = context.applicationContext
        
        // 配置缓存目录
        val cacheDir = File(appContext.cacheDir, "coil_image_cache")
        // The mkdirs result is ignored, so an existing directory or a failed create both continue
        // silently.
        cacheDir.mkdirs()

        return h.a_2(appContext)
                .j(true)
                // 两个并行度受限的调度器（4 与 2）
                .n(b1_2.b().limitedParallelism(4))
                .k(b1_2.b().limitedParallelism(2))
                .o { buildMemoryCache(appContext) }
                .l { buildDiskCache(cacheDir) }
                .m(b_2.ENABLED)
                .p(b_2.ENABLED)
                .q(b_2.ENABLED)
                // OkHttpClient 在该回调中创建
                .r { buildHttpClient(appContext) }
                // 构建 ImageLoader
                .d()
    }

    private fun buildMemoryCache(appContext: Context): c_2 =
        c_2.a_2(appContext)
            .b(0.25)
            .a()

    /**
     * 512L keeps the arithmetic in Long: 512 * 1024 * 1024 = 536,870,912 bytes.
     */
    private fun buildDiskCache(cacheDir: File): a_2 =
        a_2.a_3()
            .b(cacheDir)
            .d(512L * 1024 * 1024) // 512MB
            .a()

    private fun buildHttpClient(appContext: Context): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(appContext))
            .build()

    /**
     * 设置图片请求的User-Agent，并移除Referer
     */
    private class UserAgentInterceptor(private val context: Context) : Interceptor {
        // header() replaces any User-Agent already set, and Referer is removed whether or not it
        // was present.
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .header("User-Agent", RequestHeaders.userAgentFor(context))
                .removeHeader("Referer")
                .build()
            return chain.proceed(request)
        }
    }
}
