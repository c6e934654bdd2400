/*
 * Replaces the default preference category heading with a centered title in black text over a
 * gradient background.
 */
package syvavo.guardians.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.guardians.R;

/*
 * GuardiansCategory
 *
 * Render preference categories distinctly from the next line up list of items */
public class GuardiansCategory extends PreferenceCategory {

    public GuardiansCategory(Context context) {
        super(context);
    }
    public GuardiansCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GuardiansCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ********************************************************************
     * onCreateView
     *
     * Mechanism for colorized category headings
     * called by system when inflating preferences
     *
     * @return View
     * @param parent - ViewGroup
     * ********************************************************************
     */
    @Override
    @SuppressLint("NewApi")
    protected View onCreateView(ViewGroup parent) {
        View view;
        try {
            // The cast assumes the inherited heading view is a TextView; if it is not, or any
            // styling step throws, the catch below builds a fresh default view without this
            // styling.
            TextView tv =
                    (TextView) super.onCreateView(parent);
            tv.setBackgroundResource(R.drawable.settings_category_gradient);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            view = tv;
        } catch (Exception e) {
            view = super.onCreateView(parent);
        }
        return view;
    }
}
