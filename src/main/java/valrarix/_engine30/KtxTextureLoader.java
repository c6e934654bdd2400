/*
 * Decodes KTX files that hold a single 2D ETC1 texture and uploads their mip levels through GlApi.
 * decode first checks the magic bytes. It then flips the buffer's byte order if the endianness
 * field reads reversed, and only after that parses a KtxHeader. Anything that is not 2D ETC1, and
 * any GL error during upload, ends in a RuntimeException, which the base loadTexture turns into
 * null.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@SuppressLint("DefaultLocale")
public class KtxTextureLoader extends TextureLoader {
    public KtxTextureLoader() {
        super("ktx");
    }

    /**
     * Compares the first 12 bytes with the KTX magic. When the buffer is long enough, this leaves
     * the position at 12.
     */
    private static boolean isKtxHeader(ByteBuffer bbuf) {
        // Magic KTX header as bytes
        byte[] magicKtxHeader = {
                (byte)0xAB, (byte)0x4B, (byte)0x54, (byte)0x58, (byte)0x20, (byte)0x31, (byte)0x31, (byte)0xBB, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A
        };
        boolean ret = false;
        // A buffer shorter than the magic counts as not KTX.
        if(bbuf.limit() >= magicKtxHeader.length) {
            byte[] test = new byte[magicKtxHeader.length];
            ((Buffer)bbuf).position(0);
            bbuf.get(test);
            ret = Arrays.equals(magicKtxHeader, test);
        }

        return ret;
    }

    private static void fixEndianness(ByteBuffer bbuf) {
        // Endianness field as read with the wrong byte order
        final int gl_opposite_endian = 0x01020304;

        // This is an absolute read of the endianness field, so it does not move the position.
        int endianness = bbuf.getInt(12);
        if(gl_opposite_endian == endianness) {
            // Switches the buffer to the other byte order so that every later getInt reads the
            // file's values correctly.
            bbuf.order(bbuf.order() == ByteOrder.LITTLE_ENDIAN ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        }
    }

    @Override
    protected TextureData decode(ByteBuffer bbuf, int glTarget, boolean loadMipLevels) {
        if(!isKtxHeader(bbuf)) {
            throw new RuntimeException("Invalid .ktx format");
        }

        // This must run before KtxHeader is built, because the header reads every field with the
        // buffer's order.
        fixEndianness(bbuf);

        int err = 0;
        KtxHeader hdr = new KtxHeader(bbuf);
        // This rejects cube maps, texture arrays, 3D textures and 1D textures, since a height of 0
        // marks 1D.
        if(hdr.cubeFaces > 1 || hdr.arrayElements > 0 || hdr.depth > 0 || hdr.height == 0) {
            EngineLog.log(" - Error: skipping non-2D texture in .ktx file:\n" + hdr);
            throw new RuntimeException();
        }

        // Compressed KTX data has glType and glFormat of 0 and a type size of 1. Only the ETC1
        // RGB8 internal format is accepted.
        if(hdr.glType != 0 || hdr.glTypeSize != 1 || hdr.glFormat != 0
                || hdr.glInternalFormat != ETC1.ETC1_RGB8_OES) {
            EngineLog.log(" - Error: skipping non-ETC1 texture in .ktx file:\n" + hdr);
            throw new RuntimeException();
        }

        // An error left over from earlier GL calls is only logged, so it is not blamed on the mip
        // uploads below.
        err = GlApi.instance.getError();
        if(err != 0) {
            EngineLog.error(String.format(" - TextureLoader detected error before uploading mips: 0x%x", err));
        }

        // Example: a file with 9 levels uploads all 9 when loadMipLevels is true, and only level 0
        // when it is false. A file with no levels uploads nothing but still returns TextureData.
        int maxMipmaps = loadMipLevels ? hdr.mipLevels.length : Math.min(1, hdr.mipLevels.length);
        for(int i = 0; i < maxMipmaps; i++) {
            MipLevel mip = hdr.mipLevels[i];
            ((Buffer)bbuf).position(mip.offset);
            // Each level halves the size and is clamped to 1. For a 256x64 texture, level 7 gives
            // 256>>7 = 2 wide and max(1, 64>>7) = 1 high.
            int w = Math.max(1, hdr.width >> mip.level);
            int h = Math.max(1, hdr.height >> mip.level);
            // The position set above makes the upload read this level's imageSize bytes from its
            // own offset.
            GlApi.instance.compressedTexImage2D(glTarget, mip.level, hdr.glInternalFormat, w, h, 0, mip.imageSize, bbuf);

            err = GlApi.instance.getError();
            if(err != 0) {
                EngineLog.error(String.format(" - Error %d uploading mip level 0x%x to OpenGL!", err, mip.level));
                throw new RuntimeException();
            }

            // GL work is finished after every level before the next one is uploaded.
            GlApi.instance.finish();
        }

        // The returned size is the level-0 size from the header, and the padded size is the same.
        return new TextureData(0, glTarget, hdr.width, hdr.height, hdr.width, hdr.height, false);
    }
}
