/*
 * Builds a Coil ImageLoader on the application context with crossfade enabled. It has a memory
 * cache, a 512 MB disk cache in a subdirectory of the cache dir, and an OkHttp client that
 * rewrites headers on every image request. The caches and client are handed over as factory
 * lambdas, so Coil creates them when it first needs them.
 */
package app.loader

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import coil.memory.MemoryCache
import coil.request.CachePolicy
import app.network.RequestHeaders
import kotlinx.coroutines.Dispatchers
import java.io.File

/**
 * ImageLoader 工厂类
 * 
 */
object LoaderFactory {
    
    /**
     * 创建配置好的 ImageLoader 实例
     */
    fun createImageLoader(context: Context): ImageLoader {
        // The application context is used so the loader never holds on to an Activity passed in by
        // the caller.
        val appContext = context.applicationContext
        
        // 配置缓存目录
        val cacheDir = File(appContext.cacheDir, "coil_image_cache")
        // The boolean result is ignored, so an already existing directory causes no problem.
        cacheDir.mkdirs()

        return ImageLoader.Builder(appContext)
                .crossfade(true)
                // 两个并行度受限的调度器（4 与 2）
                .fetcherDispatcher(Dispatchers.IO.limitedParallelism(4))
                .decoderDispatcher(Dispatchers.IO.limitedParallelism(2))
                .memoryCache { buildMemoryCache(appContext) }
                .diskCache { buildDiskCache(cacheDir) }
                .diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .networkCachePolicy(CachePolicy.ENABLED)
                // OkHttpClient 在该回调中创建
                .okHttpClient { buildHttpClient(appContext) }
                // 构建 ImageLoader
                .build()
    }

    /**
     * 0.25 is a quarter of the memory Coil deems available to the app, not a quarter of device
     * RAM.
     */
    private fun buildMemoryCache(appContext: Context): MemoryCache =
        MemoryCache.Builder(appContext)
            .maxSizePercent(0.25)
            .build()

    private fun buildDiskCache(cacheDir: File): DiskCache =
        DiskCache.Builder()
            .directory(cacheDir)
            .maxSizeBytes(512L * 1024 * 1024) // 512MB
            .build()

    private fun buildHttpClient(appContext: Context): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(appContext))
            .build()

    /**
     * 设置图片请求的User-Agent，并移除Referer
     */
    private class UserAgentInterceptor(private val context: Context) : Interceptor {
        // header() replaces any existing User-Agent instead of adding a second one. The value is
        // looked up for each request from RequestHeaders using the stored context.
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .header("User-Agent", RequestHeaders.userAgentFor(context))
                .removeHeader("Referer")
                .build()
            return chain.proceed(request)
        }
    }
}
