package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextFontTest {

    @Test
    public void setScaleLaysOutTheTextAgain() {
        // venus_rising: 'a' and 'b' are 44 px, a space 24 px, of 64 px cells
        TextFont font = new TextFont("ab ab", "venus_rising", 1024, 1.5f, 0f, RuntimeEnvironment.getApplication());
        // Width is in cell units times scale: (4 × 44.5 + 24.5) / 64 × 0.4 = 202.5 / 64 × 0.4 ≈
        // 1.2656.
        font.setScale(0.4f, 0.4f, 0.4f);

        // at this scale "ab ab" fits on one line
        assertEquals((4 * 44.5f + 24.5f) / 64 * 0.4f, font.getTextWidth(), 1e-4f);
    }
}
