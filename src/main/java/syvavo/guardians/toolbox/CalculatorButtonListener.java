/*
 * Turns a button press into either typing on the display or a key sent to the engine, chosen by
 * the fixed label given at construction.
 */
package syvavo.guardians.toolbox;

import android.view.View;

/*
 * CalculatorButtonListener
 *
 * @see CalculatorActivity
 *
 */

class CalculatorButtonListener implements View.OnClickListener {
    final CalculatorActivity activity;
    private final String label;

    public CalculatorButtonListener(CalculatorActivity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        if ("0123456789.".contains(label)) {
            if (activity.isEntering) {
                // A second "." in the same number is ignored.
                if (!(this.label.equals(".") && activity.display.getText().toString().contains(".")))
                    activity.display.append(label);
            } else {
                if (this.label.equals(".")) {
                    // Starting a number with "." shows "0.".
                    activity.display.setText(0+ this.label);
                } else {
                    activity.display.setText(this.label);
                }
                activity.isEntering = true;
            }
        } else {
            if (activity.isEntering) {
                // Commits the typed text before the key is applied. For 1, 2, + this sets 12, the
                // display shows 12 and the progress line shows "12 + ".
                activity.engine.setValue(Double.parseDouble(activity.display.getText().toString()));
                activity.isEntering = false;
            }

            activity.display.setText(activity.formatter.format(activity.engine.pressKey(this.label)));
            activity.progressDisplay.setText(activity.engine.toString());
        }
    }
}
