/*
 * Base of the texture loaders: it gets a file's bytes as a direct ByteBuffer and passes them to
 * the subclass's decode for parsing and GL upload. Bytes come from a buffer already registered
 * under "name_ext", else from a stream of that key, an asset "name.ext", or the app's private
 * file. loadTexture turns any failure into null, and loadTextureSize turns that into false.
 */
package valrarix._engine30;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class TextureLoader {
    /**
     * Used both as a "_ext" suffix for stream and buffer keys and as a ".ext" suffix for asset and
     * file names.
     */
    protected final String extension;

    public TextureLoader(String extension) {
        this.extension = extension;
    }

    private ByteBuffer readBytes(String filename) throws IOException {
        // Use an already loaded buffer if there is one
        ByteBuffer bbuf = AppContext.getBuffer(filename + "_" + extension);
        // A buffer already held under the key is returned without copying or repositioning.
        // Decoders set their own read position.
        if(bbuf == null) {
            InputStream istr = null;
            try {
                istr = AppContext.openStream(filename + "_" + extension);
            } catch (Exception e) {
                String assetPath = filename + "." + extension;
                try {
                    istr = AppContext.openAsset(assetPath);
                } catch (Exception e2) {
                    // Fall back to the app's private files
                    Context context = AppContext.getContext();
                    try {
                        istr = context.openFileInput(assetPath);
                    } catch (Exception e3) {
                        // File not found
                    }
                }
            }

            // If every source failed, istr is null and this throws; loadTexture catches it and
            // returns null.
            // available() is only a hint and read may stop early, so read until the end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in chunks until end of stream, so the size does not depend on available().
            try {
                byte[] chunk = new byte[8192];
                for(int n; (n = istr.read(chunk)) != -1; )
                    out.write(chunk, 0, n);
            } finally {
                try {
                    istr.close();
                } catch(Exception e) { }
            }
            byte[] buf = out.toByteArray();

            // A direct buffer is used for the GL upload. Its position is rewound so decode reads
            // from byte 0.
            bbuf = ByteBuffer.allocateDirect(buf.length);
            bbuf.put(buf);
            ((Buffer)bbuf).position(0);
        }
        return bbuf;
    }

    /**
     * Returns null when the bytes cannot be found or read, or when decode throws.
     */
    public TextureData loadTexture(String filename, int glTarget, boolean loadMipLevels) {
        TextureData td = null;
        try {
            ByteBuffer bbuf = readBytes(filename);
            td = decode(bbuf, glTarget, loadMipLevels);
        } catch(Exception e) { }
        return td;
    }

    /**
     * Subclasses parse and upload the buffer, returning the texture's size or throwing on
     * unsupported data.
     */
    protected abstract TextureData decode(ByteBuffer bbuf, int glTarget, boolean loadMipLevels);

    /**
     * Fully loads and uploads the texture just to report its size. output and padSize need at
     * least two slots and are left untouched on failure.
     */
    public boolean loadTextureSize(String filename, int glTarget, int[] output, int[] padSize, boolean loadMipLevels) {
        boolean sizeValid = true;

        TextureData td = loadTexture(filename, glTarget, loadMipLevels);

        if(td != null) {
            output[0] = td.width;
            output[1] = td.height;
            padSize[0] = td.paddedWidth;
            padSize[1] = td.paddedHeight;
        }

        if(td == null)
            sizeValid = false;

        return sizeValid;
    }
}
