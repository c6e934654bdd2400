package valrarix._engine30;

/**
 * One mip level of a .ktx file: its level, its size in bytes and where its data starts.
 */
class MipLevel {
    /**
     * Level 0 is the full-size image.
     */
    public final int level;
    public final int imageSize;
    public final int offset;

    MipLevel(int level, int imageSize, int offset) {
        this.level = level;
        this.imageSize = imageSize;
        this.offset = offset;
    }
}
