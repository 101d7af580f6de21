package api

import app.catalog.AppGuessYouLikeDto
import app.catalog.ChapterCatalogItemDto
import app.catalog.ChapterRequest
import app.catalog.ChaptersCatalogRequest
import app.catalog.ProductCategoryRef
import app.catalog.ProductDetailDto
import app.catalog.ProductReportRequest
import app.catalog.ProductWork
import app.reader.ChapterReadDto
import app.reader.ReaderCompleteRequest
import app.reader.ReaderCompleteResult
import app.search.SearchBarKeyword
import model.Category
import renvalor.dto.CachedData
import renvalor.dto.RenvaLorDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 作品内容接口：分类、列表、搜索、详情、章节阅读、漫剧播放
 */
interface ComicListService {
    @GET("api/comic/categories")
    suspend fun fetchCategories(): ApiEnvelope<List<Category>>

    @GET("api/comic/category/list")
    suspend fun fetchComicList(
        @Query("categoryId") categoryId: String,
        @Query("filter") filterValue: Int?,
        @Query("sort") sortKey: String?,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<ProductWork>>

    /** mode、maxCount、limit 为空时不发送 */
    @GET("api/comic/list")
    suspend fun fetchComics(
        @Query("offset") offset: Int,
        @Query("mode") mode: String? = null,
        @Query("maxCount") maxCount: Int? = null,
        @Query("limit") limit: Int? = null,
        @Query("pageNum") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<ProductWork>>

    @GET("api/youth/products")
    suspend fun fetchPage(
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiEnvelope<PagePayload<ProductWork>>

    @GET("api/comic/ranking")
    suspend fun fetchRanking(
        @Query("limit") limit: Int,
        @Query("days") days: Int,
    ): ApiEnvelope<List<ProductWork>>

    @GET("api/search")
    suspend fun search(
        @Query("keyword") keyword: String,
        @Query("pageNum") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("searchSeq") searchSeq: Int,
    ): ApiEnvelope<PagePayload<ProductWork>>

    @GET("api/search/keywords")
    suspend fun getSearchKeywords(): ApiEnvelope<List<SearchBarKeyword>>

    @GET("api/comic/chapter/read")
    suspend fun getChapterPage(
        @Query("chapterId") chapterId: Long?,
        @Query("productId") productId: Long,
    ): ApiEnvelope<ChapterReadDto>

    @POST("api/reader/complete")
    suspend fun reportReaderComplete(@Body request: ReaderCompleteRequest): ApiEnvelope<ReaderCompleteResult>

    /** 加入书架，data 为是否已在书架 */
    @POST("api/bookshelf/add")
    suspend fun fetchChapter(@Body request: ChapterRequest): ApiEnvelope<Boolean>

    @GET("api/comic/work")
    suspend fun fetchComic(@Query("productId") comicId: Long?): ApiEnvelope<ProductWork>

    @GET("api/drama/playlist")
    suspend fun fetchPlaylist(
        @Query("chapterId") chapterId: Long?,
        @Query("contentId") contentId: Long?,
        @Query("playableVideo") playableVideo: Boolean?,
    ): ApiEnvelope<RenvaLorDto>

    @POST("api/drama/progress")
    suspend fun reportProgress(@Body body: CachedData): ApiEnvelope<Any>

    @GET("api/comic/detail")
    suspend fun fetchProductDetail(@Query("productId") comicId: Long): ApiEnvelope<ProductDetailDto>

    @POST("api/comic/chapters")
    suspend fun fetchChapters(@Body request: ChaptersCatalogRequest): ApiEnvelope<PagePayload<ChapterCatalogItemDto>>

    /** 作品举报 */
    @POST("api/comic/report")
    suspend fun submitReport(@Body request: ProductReportRequest): ApiEnvelope<Any>

    @GET("api/comic/guess-you-like")
    suspend fun fetchGuessYouLike(
        @Query("pageSize") pageSize: Int,
        @Query("batch") page: Int,
        @Query("offset") offset: Int,
    ): ApiEnvelope<AppGuessYouLikeDto>
}
