package valrarix._engine30;

/**
 * What a texture loader uploaded: the texture's size and the size of its padded image.
 */
public class TextureData {
    public final int width;
    public final int height;
    public final int paddedWidth;
    public final int paddedHeight;

    /**
     * @param id GL name of the texture, 0 when the caller binds it
     * @param target GL target the image went to
     * @param premultiplied whether the colours are multiplied by alpha
     */
    public TextureData(int id, int target, int width, int height, int paddedWidth, int paddedHeight, boolean premultiplied) {
        this.width = width;
        this.height = height;
        this.paddedWidth = paddedWidth;
        this.paddedHeight = paddedHeight;
    }
}
