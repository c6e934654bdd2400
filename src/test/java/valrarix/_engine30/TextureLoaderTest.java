package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;
import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class TextureLoaderTest {
	@Before
	public void setUp() {
		AppContext.init(RuntimeEnvironment.getApplication());
		RecordingGLES20.clear();
	}

	@Test
	public void rendererLoadsKtxTextureWithItsMipLevels() {
		new RenderContext(null).textures.load("white_dot");

		assertEquals(3, RecordingGLES20.uploads.size());
		// Each upload is level, width, height, format and byte size. 0x8D64 is ETC1_RGB8_OES,
		// whose 4×4 block takes 8 bytes, so the 4×4, 2×2 and 1×1 levels each take one block.
		assertArrayEquals(new int[] {0, 4, 4, 0x8D64, 8}, RecordingGLES20.uploads.get(0));
		assertArrayEquals(new int[] {1, 2, 2, 0x8D64, 8}, RecordingGLES20.uploads.get(1));
		assertArrayEquals(new int[] {2, 1, 1, 0x8D64, 8}, RecordingGLES20.uploads.get(2));
	}

	@Test
	public void withoutMipsOnlyLevelZeroIsUploaded() {
		TextureData data = new KtxTextureLoader().loadTexture("white_dot", GLES20.GL_TEXTURE_2D, false);

		assertEquals(4, data.width);
		assertEquals(4, data.height);
		// With mips off, levels 1 and 2 are never uploaded.
		assertEquals(1, RecordingGLES20.uploads.size());
	}

	@Test
	public void bigEndianFileFromAppFilesDecodes() throws Exception {
		// The same file written big-endian: header fields and level sizes swap, block data stays.
		ByteBuffer file = readRaw("white_dot_ktx").order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer swapped = ByteBuffer.wrap(file.array().clone()).order(ByteOrder.BIG_ENDIAN);
		// Bytes 12 to 63 are the thirteen 4-byte header fields, the endianness marker among them;
		// each one is rewritten with its bytes reversed.
		for (int i = 12; i < 64; i += 4) {
			swapped.putInt(i, file.getInt(i));
		}
		// Each level is a 4-byte size followed by one 8-byte block, hence the 12-byte stride; this
		// holds only while the file has no key/value data.
		for (int i = 64; i < file.capacity(); i += 12) {
			swapped.putInt(i, file.getInt(i));
		}
		writeFile("swapped.ktx", swapped.array());

		// Named without its extension; the loader finds swapped.ktx among the app's files.
		TextureData data = new KtxTextureLoader().loadTexture("swapped", GLES20.GL_TEXTURE_2D, true);

		assertEquals(4, data.width);
		assertEquals(3, RecordingGLES20.uploads.size());
	}

	@Test
	public void nonEtc1OrMissingTextureGivesNull() throws Exception {
		ByteBuffer file = readRaw("white_dot_ktx").order(ByteOrder.LITTLE_ENDIAN);
		// Offset 28 is glInternalFormat (a 12-byte identifier plus four fields); RGBA is not ETC1.
		file.putInt(28, GLES20.GL_RGBA);
		writeFile("rgba.ktx", file.array());

		assertNull(new KtxTextureLoader().loadTexture("rgba", GLES20.GL_TEXTURE_2D, true));
		assertNull(new KtxTextureLoader().loadTexture("no_such_texture", GLES20.GL_TEXTURE_2D, true));
		assertEquals(0, RecordingGLES20.uploads.size());
	}

	@Test
	public void streamThatReadsInPiecesIsReadWhole() throws Exception {
		// A stream that hands out at most 16 bytes a read, as a slow or inflating stream may.
		writeFile("pieces.ktx", readRaw("white_dot_ktx").array());
		AppContext.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public FileInputStream openFileInput(String name) throws FileNotFoundException {
				return new FileInputStream(getFileStreamPath(name)) {
					@Override
					public int read(byte[] b) throws IOException {
						// FileInputStream.read(byte[]) does not go through read(b, off, len), so
						// it is routed there to stay capped.
						return read(b, 0, b.length);
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 16));
					}
				};
			}
		});

		TextureData data = new KtxTextureLoader().loadTexture("pieces", GLES20.GL_TEXTURE_2D, true);

		assertEquals(4, data.width);
		assertEquals(3, RecordingGLES20.uploads.size());
	}

	private static ByteBuffer readRaw(String name) throws Exception {
		InputStream in = AppContext.openStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return ByteBuffer.wrap(out.toByteArray());
	}

	private static void writeFile(String name, byte[] bytes) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		out.write(bytes);
		out.close();
	}
}
