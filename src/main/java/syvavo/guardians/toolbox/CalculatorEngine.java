/*
 * Evaluates key presses strictly left to right without operator precedence, keeping the running
 * result, the pending operator and a text form of the expression for the progress line. Each "("
 * hangs a child engine off the innermost one. setValue and most keys travel down that chain, and
 * ")" folds the innermost group's result and text back into its parent.
 */
package syvavo.guardians.toolbox;

import android.text.TextUtils;

/*
 * CalculatorEngine
 *
 * Each open parenthesis is evaluated by a child engine
 *
 */

class CalculatorEngine {
    final CalculatorActivity activity;

    private CalculatorEngine parent;
    private CalculatorEngine child;

    private double              value;
    private double              previousValue;
    private String              pendingOperator;
    private String              expression;
    /**
     * It is -1 unless the current operand is a closed group that ")" appended; the group's text
     * then starts at this index.
     */
    private int                 operandStart; // expression.substring(operandStart) is displayed value

    public CalculatorEngine(CalculatorActivity activity) {
        this.activity = activity;

        this.expression = "";
        this.operandStart = -1;

        this.parent = null;
        this.child = null;

        this.value = 0.0;
        this.previousValue = 0.0;
        this.pendingOperator = "";
        this.expression = "";
        this.operandStart = -1;
    }

    private void clearChild () {
        if (this.child != null)
            this.child.clearChild();
        this.child = null;
    }

    /**
     * Returns the value to show. "C" and "=" act here even with a group open, and "=" evaluates
     * the open groups first; every other key goes to the innermost group.
     */
    protected double pressKey (String key) {
        if (key.equals("C")) {
            this.value = 0;
            this.pendingOperator = "";
            this.previousValue = 0;
            this.expression = "";
            this.operandStart = -1;
            clearChild();
        } else if (TextUtils.equals(key, "=")) {
            // Apply operator
            if (child != null)
                this.value = applyOperator(this.child.pressKey(key));
            else
                this.value = applyOperator(this.value);
            this.previousValue = this.value;
            // applyOperator ignores "=", so an operator pressed next continues from this result.
            this.pendingOperator = key;
            this.expression = "";
            this.operandStart = -1;
            clearChild();
        } else if (child != null) {
            return child.pressKey(key);
        } else if (key.equals("+/-")) {
            // Toggle the sign of the operand/operator
            this.value = -this.value;

            // Example: "2 + (3 + 4) " becomes "2 + negate(3 + 4) ", and a second toggle gives "2 +
            // negate(negate(3 + 4)) ".
            if (!TextUtils.isEmpty(this.expression) && (this.operandStart > -1)) {
                String inProgressStringValue = this.expression.substring (this.operandStart); // get the value in-progress
                if (inProgressStringValue.startsWith("("))
                    this.expression = this.expression.substring(0,this.operandStart) + "negate" + inProgressStringValue;
                else
                    this.expression = this.expression.substring(0,this.operandStart) + "negate(" + inProgressStringValue.substring(0, inProgressStringValue.length()-1) + ") ";
            }
        } else if (key.equals("(")) {
            this.child = new CalculatorEngine(activity);
            this.child.parent = this;
            // Seeding the child lets an operator pressed right after "(" use this value as the
            // group's first operand.
            this.child.setValue(this.value);

            if (!TextUtils.isEmpty(this.expression) && (this.operandStart > -1)) {
                this.expression = this.expression.substring(0, this.operandStart);
                this.operandStart = -1;
            }
        } else if (key.equals(")")) {
            if (this.parent != null) {
                int parentsOperandStart = this.parent.expression.length();
                // Reset before setValue, which would otherwise cut off the group text just
                // appended.
                this.parent.operandStart = -1;
                if (!TextUtils.isEmpty(this.expression) && (this.operandStart > -1)) {
                    this.parent.expression += "(" + this.expression.substring(0, this.expression.length() - 1) + ")" + " ";
                } else {
                    // Child text "3 + " with value 4 appends "(3 + 4) ".
                    this.parent.expression += "(" + this.expression + activity.formatter.format(this.value) + ")"+ " ";
                }

                this.value = applyOperator(this.value);
                this.previousValue = this.value;
                this.pendingOperator = key;

                this.parent.clearChild();
                this.parent.setValue(this.value);
                // Set after setValue so the group text becomes the parent's current operand, which
                // "+/-" then rewrites and "(" or a typed number drops.
                this.parent.operandStart = parentsOperandStart;
                this.parent = null;
            }
        } else {
            if (this.operandStart > -1)
                this.expression += key+ " ";
            else
                this.expression += activity.formatter.format(this.value)+ " "+
                        key + " ";

            this.operandStart = -1;

            // Folds the left operand in at once, so 2 + 3 * 4 = first makes 5 and ends at 20.
            this.value = applyOperator(this.value);
            this.previousValue = this.value;
            this.pendingOperator = key;
        }

        return this.value;
    }

    public void setValue (double in) {
        if (this.child != null)
            this.child.setValue(in);
        else {
            this.value = in;
            // A typed number replaces a closed group that was the current operand, so that group's
            // text is cut off.
            if (!TextUtils.isEmpty(this.expression) && (this.operandStart > -1)) {
                this.expression = this.expression.substring(0, this.operandStart);
                this.operandStart = -1;
            }
        }
    }

    /**
     * For "", "=" or ")" the input comes back unchanged; dividing by zero returns the zero divisor
     * rather than infinity.
     */
    protected double applyOperator (double in) {
        if (this.pendingOperator.equals("+"))
            in += this.previousValue;
        else if (this.pendingOperator.equals("-"))
            in = this.previousValue - in;
        else if (this.pendingOperator.equals("*"))
            in *= this.previousValue;
        else if (this.pendingOperator.equals("/"))
            in = (in == 0.0) ? in : this.previousValue / in;

        return in;
    }

    @Override
    public String toString () {
        // Root "2 + " with child "3 * " gives "2 + (3 * ", one "(" per open group.
        return (this.child != null) ?
                this.expression + "(" + this.child.toString() :
                this.expression;
    }
}
