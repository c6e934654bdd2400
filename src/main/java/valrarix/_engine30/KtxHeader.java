/*
 * Parses the fixed fields of a KTX header from a buffer whose byte order the caller must already
 * have set. It then steps over the key/value block and records each mip level's data offset and
 * size. Reading starts at byte 16, so the buffer's current position does not matter. When
 * construction ends, the position is past the last level's data.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class KtxHeader {
    public final int glType;
    public final int glTypeSize;
    public final int glFormat;
    public final int glInternalFormat;
    public final int glBaseInternalFormat;
    public final int width;
    public final int height;
    public final int depth;
    public final int arrayElements;
    public final int cubeFaces;
    public final int mipLevelCount;
    /**
     * Has one entry per mip level, in file order. Each offset points just past that level's 4-byte
     * size field.
     */
    public final MipLevel[] mipLevels;

    public KtxHeader(ByteBuffer bbuf) {
        // Skip the 12-byte magic and the 4-byte endianness field
        ((Buffer)bbuf).position(16);
        glType = bbuf.getInt();
        glTypeSize = bbuf.getInt();
        glFormat = bbuf.getInt();
        glInternalFormat = bbuf.getInt();
        glBaseInternalFormat = bbuf.getInt();
        width = bbuf.getInt();
        height = bbuf.getInt();
        depth = bbuf.getInt();
        arrayElements = bbuf.getInt();
        cubeFaces = bbuf.getInt();
        mipLevelCount = bbuf.getInt();
        // The twelve ints above end at byte 64, so with an empty key/value block the first level's
        // size field begins at byte 64.
        int keyValueBytes = bbuf.getInt();
        ((Buffer)bbuf).position(bbuf.position() + keyValueBytes);

        // Collect the offset and size of each mip level
        mipLevels = new MipLevel[mipLevelCount];
        // Example: with no key/value data and a first imageSize of 32768, level 0 is recorded at
        // offset 68. The next size field is read at 68 + 32768 = 32836.
        for(int i = 0; i < mipLevelCount; i++) {
            int imageSize = bbuf.getInt();
            mipLevels[i] = new MipLevel(i, imageSize, bbuf.position());

            ((Buffer) bbuf).position(bbuf.position() + imageSize); // Skip image data
        }
    }

    /**
     * Builds a debug dump, with format fields shown in hex and each mip level's offset and size on
     * its own line.
     */
    @Override
    public String toString() {
        String info = "";
        for(int i = 0; i < mipLevelCount; i++) {
            MipLevel mip = mipLevels[i];
            info += String.format("\nmip level %d offset: %d size: %d", mip.level, mip.offset, mip.imageSize);
        }

        return String.format("glType: %x\nglTypeSize: %d\nglFormat: %x\nglInternalFormat: %x\nglBaseInternalFormat: %x\nDimensions: %dx%dx%d\nArray Elements: %d\nCube Map Faces: %d\nMipmap Levels: %d%s",
                glType, glTypeSize, glFormat, glInternalFormat, glBaseInternalFormat, width, height, depth, arrayElements, cubeFaces, mipLevelCount, info);
    }
}
