package syvavo.guardians.toolbox;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void keysEvaluateLeftToRightAndClear() {
        CalculatorActivity activity = Robolectric.setupActivity(CalculatorActivity.class);
        TextView display = activity.findViewById(R.id.textView1);
        TextView progress = activity.findViewById(R.id.inProgress);

        // No precedence: 2 + 3 * 4 is (2 + 3) * 4.
        for (int id : new int[] {R.id.button2, R.id.buttonAdd, R.id.button3, R.id.buttonMultiply, R.id.button4}) {
            activity.findViewById(id).performClick();
        }
        // The operand being typed, 4, is in the display, not in the progress line.
        assertEquals("2 + 3 * ", progress.getText().toString());
        activity.findViewById(R.id.buttonEquals).performClick();
        assertEquals("20", display.getText().toString());

        // A bracket is evaluated on its own: 20 - (1 + 2) = 17.
        for (int id : new int[] {R.id.buttonSubtract, R.id.buttonParenLeft, R.id.button1, R.id.buttonAdd,
                R.id.button2, R.id.buttonParenRight, R.id.buttonEquals}) {
            // The subtraction continues from the previous result, 20.
            activity.findViewById(id).performClick();
        }
        assertEquals("17", display.getText().toString());

        activity.findViewById(R.id.buttonClear).performClick();
        // Clear resets the display to "0" and empties the progress line.
        assertEquals("0", display.getText().toString());
        assertEquals("", progress.getText().toString());
    }
}
