package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GlApiTest {

	@Test
	public void defaultStateWritesEveryStencilBit() {
		GlApi.setDefaultState();

		// 0xFFFFFFFF is −1 as an int: all 32 bits set, so no stencil bit is masked from writes.
		assertEquals(0xFFFFFFFF, RecordingGLES20.stencilMask);
	}
}
