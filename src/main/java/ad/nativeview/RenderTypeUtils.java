/*
 * Reports whether a render type is 5 or 11, the types AdRenderFactory renders with
 * DramaNativeAdRender.
 */
package ad.nativeview;

public final class RenderTypeUtils {
    public static final RenderTypeUtils INSTANCE = new RenderTypeUtils();

    public final boolean isSpecialType(int renderType) {
        return renderType == 11 || renderType == 5;
    }
}
