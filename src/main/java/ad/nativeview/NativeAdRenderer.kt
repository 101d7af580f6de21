package ad.nativeview

/**
 * renderType 8 的卡片：基础自渲染卡片。
 */
class NativeAdRenderer(onDislike: (() -> Unit)?) : BasicNativeAdRender(8, onDislike)
