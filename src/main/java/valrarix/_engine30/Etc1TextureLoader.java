/*
 * Loads a texture from a .pkm stream and uploads its base level to the given GL target with
 * Android's ETC1Util, returning its size or null. The source is looked up in three places in turn:
 * a stream keyed by "name_pkm", an asset "name.pkm", then the app's private file of that name.
 * loadTexture is overridden, so the base class's buffer reading and decode are bypassed. The
 * loadMipLevels flag is ignored, and only level 0 is uploaded.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.io.InputStream;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class Etc1TextureLoader extends TextureLoader {
    @Override
    public TextureData loadTexture(String filename, int glTarget, boolean loadMipLevels) {
        InputStream istr = null;
        TextureData td = null;
        try {
            // For filename "logo", this tries "logo_pkm" first. The catch blocks then fall through
            // to "logo.pkm" as an asset and then as a private file.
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
        if(istr != null) {
            try {
                // ETC1Util parses the PKM header for width and height. Any parse or upload
                // exception is swallowed, so td stays null.
                ETC1Util.ETC1Texture etc = ETC1Util.createTexture(istr);
                // ETC1Util uploads the compressed data if the device supports ETC1; otherwise it
                // decodes it and uploads it as GL_RGB with unsigned bytes.
                ETC1Util.loadTexture(glTarget, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, etc);
                int err = GlApi.instance.getError();
                // A texture is reported only when GL shows no error. Its padded size equals its
                // real size, and the first argument is 0.
                if(err != 0) {
                    EngineLog.log("Error loading etc1 texture 0x%x", err);
                } else
                    td = new TextureData(0, glTarget, etc.getWidth(), etc.getHeight(), etc.getWidth(), etc.getHeight(), false);
            } catch(Exception e) {
            } finally {
                // The stream is closed on both success and failure, and a close error is ignored.
                try {
                    istr.close();
                } catch(Exception e) { }
            }
        }
        return td;
    }

    protected Etc1TextureLoader() {
        super("pkm");
    }

    @Override
    protected TextureData decode(ByteBuffer bbuf, int glTarget, boolean loadMipLevels) {
        return null;
    }
}
