/*
 * Hosts a full-screen keypad calculator where each button gets a listener carrying its key label.
 * The listeners share this activity's fields to type into the display, hand values to the engine
 * and show its expression text in the progress line. One US-locale formatter is used here and by
 * the engine, so results print with a "." decimal point. The typing logic relies on this when it
 * checks for or parses ".".
 */
package syvavo.guardians.toolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import syvavo.guardians.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/*
 * CalculatorActivity
 *
 */

public class CalculatorActivity extends Activity {
    /**
     * display holds either the number being typed or the last formatted result; progressDisplay
     * shows the engine's expression text.
     */
    TextView display, progressDisplay;
    CalculatorEngine engine;
    /**
     * True while digits are being typed into display; the next non-digit key commits that text to
     * the engine first.
     */
    Boolean isEntering = false;
    /**
     * With the default US pattern, results keep at most three decimals, so 1/3 shows as 0.333.
     */
    final NumberFormat formatter = NumberFormat.getInstance(Locale.US);


    /**
     * Loads the typeface from assets on every call; the id must be a TextView in the layout
     * already set by setContentView.
     */
    private void applyFont(int id) {
        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/venusrisingrg.ttf");
        ((TextView) findViewById(id)).setTypeface(externalFont);        
    }

    /**
     * ********************************************************************
     * onCreate
     *
     * This runs when the Activity is first created
     *
     * @param savedInstanceState - Bundle
     * ********************************************************************
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Start activity
        super.onCreate(savedInstanceState);
        
        // Window features were requested above, before this call, as the platform requires; the
        // lookups below need this layout in place.
        setContentView(R.layout.calculator_layout);

        // The engine holds the activity only to reach the shared formatter.
        engine = new CalculatorEngine(this);

        display = (TextView)findViewById(R.id.textView1);
        applyFont(R.id.textView1);
        progressDisplay = (TextView)findViewById(R.id.inProgress);
        applyFont(R.id.inProgress);


        // display numbers with no commas
        if (formatter instanceof DecimalFormat)
            ((DecimalFormat)formatter).setGroupingUsed(false);

        // Each label is the exact key string that the listener and engine compare against: digits
        // and "." are typed, and every other label is sent to the engine.
        findViewById(R.id.button0).setOnClickListener(new CalculatorButtonListener(this, "0"));
        findViewById(R.id.button1).setOnClickListener(new CalculatorButtonListener(this, "1"));
        findViewById(R.id.button2).setOnClickListener(new CalculatorButtonListener(this, "2"));
        findViewById(R.id.button3).setOnClickListener(new CalculatorButtonListener(this, "3"));
        findViewById(R.id.button4).setOnClickListener(new CalculatorButtonListener(this, "4"));
        findViewById(R.id.button5).setOnClickListener(new CalculatorButtonListener(this, "5"));
        findViewById(R.id.button6).setOnClickListener(new CalculatorButtonListener(this, "6"));
        findViewById(R.id.button7).setOnClickListener(new CalculatorButtonListener(this, "7"));
        findViewById(R.id.button8).setOnClickListener(new CalculatorButtonListener(this, "8"));
        findViewById(R.id.button9).setOnClickListener(new CalculatorButtonListener(this, "9"));

        findViewById(R.id.buttonAdd).setOnClickListener(new CalculatorButtonListener(this, "+"));
        findViewById(R.id.buttonSubtract).setOnClickListener(new CalculatorButtonListener(this, "-"));
        findViewById(R.id.buttonMultiply).setOnClickListener(new CalculatorButtonListener(this, "*"));
        findViewById(R.id.buttonDivide).setOnClickListener(new CalculatorButtonListener(this, "/"));

        findViewById(R.id.buttonToggleSign).setOnClickListener(new CalculatorButtonListener(this, "+/-"));
        findViewById(R.id.buttonDecimalPoint).setOnClickListener(new CalculatorButtonListener(this, "."));
        findViewById(R.id.buttonEquals).setOnClickListener(new CalculatorButtonListener(this, "="));
        findViewById(R.id.buttonClear).setOnClickListener(new CalculatorButtonListener(this, "C"));

        findViewById(R.id.buttonParenLeft).setOnClickListener(new CalculatorButtonListener(this, "("));
        findViewById(R.id.buttonParenRight).setOnClickListener(new CalculatorButtonListener(this, ")"));
    }
}
