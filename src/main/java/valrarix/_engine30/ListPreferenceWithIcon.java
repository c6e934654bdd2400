/*
 * Replaces a ListPreference dialog with a list of icon rows that has no buttons, and shows the
 * current value's icon in the preference's widget. onPrepareDialogBuilder installs a ListView
 * backed by IconEntryAdapter, with this object as click listener. onItemClick stores the tapped
 * value if it differs and callChangeListener accepts it, then dismisses the dialog. Icons are
 * drawables named from iconPrefix, an underscore and the lower-cased value, resolved in loadIcon
 * for the widget and every row. setValue calls notifyChanged on a real change so the widget icon
 * is bound again.
 */
package valrarix._engine30;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Locale;

import syvavo.guardians.R;

public class ListPreferenceWithIcon extends ListPreference implements AdapterView.OnItemClickListener {
    
    ColorStateList itemTextColors;

    private String iconPrefix = "";

    private int widgetLayout = R.layout.listpreferencewithicon_widget;
    private int widgetLayout23 = R.layout.listpreferencewithicon_widget_23;
    int itemLayout = R.layout.listpreferencewithicon_listitem;
    int itemLayout23 = R.layout.listpreferencewithicon_listitem_23;
    int highlightBackground = DrawableIds.listpreferencewithicon_listitem_highlight;
    int selectedTextColor = 0xff000000;
    
    public ListPreferenceWithIcon(Context context) {
        this(context, null);
    }

    public ListPreferenceWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attribute indices 0 to 6 follow the order of R.styleable.ListPreferenceWithIcon.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreferenceWithIcon, 0, 0);
            
            // Without an iconPrefix attribute the preference key becomes the prefix, as it does
            // when no attributes are given at all.
            iconPrefix = a.getString(0);
            
            if(iconPrefix == null){
                iconPrefix = getKey();
            }
            
            widgetLayout = a.getResourceId(1, R.layout.listpreferencewithicon_widget);
            widgetLayout23 = a.getResourceId(2, R.layout.listpreferencewithicon_widget_23);
            itemLayout = a.getResourceId(3, R.layout.listpreferencewithicon_listitem);
            itemLayout23 = a.getResourceId(4, R.layout.listpreferencewithicon_listitem_23);
            
            highlightBackground = a.getResourceId(5, DrawableIds.listpreferencewithicon_listitem_highlight);
            selectedTextColor = a.getColor(6, 0xff000000);
            
            // The TypedArray is recycled only after all seven attributes are read.
            a.recycle();
        } else {
            iconPrefix = getKey();
        }
    }
    
    /**
     * Returns early for an empty or null value or a missing view. Example: prefix theme and value
     * Dark give the drawable name theme_dark.
     */
    void loadIcon(String selectedValue, ImageView iconView){
        if(TextUtils.isEmpty(selectedValue) || iconView == null){
            return;
        }
        
        String iconName = iconPrefix + "_" + selectedValue.toLowerCase(Locale.ENGLISH);
        iconView.setImageResource(getContext().getResources().getIdentifier(iconName, "drawable", getContext().getPackageName()));
    }
    
    protected ListView createListView(){
        ListView listView = new ListView(getContext());
        listView.setTextFilterEnabled(false);
        
        return listView;
    }
    
    protected IconEntryAdapter createAdapter(){
        return new IconEntryAdapter(this);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // The widget layout needs an ImageView with the listpreference_icon id; without it
        // loadIcon receives null and shows nothing.
        int iconId = getContext().getResources().getIdentifier("listpreference_icon", "id", getContext().getPackageName());
        ImageView iconView = ((ImageView)view.findViewById(iconId));
        
        loadIcon(getValue(), iconView);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // API levels up to 10 get widgetLayout23.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
            setWidgetLayoutResource(widgetLayout23);
        } else {
            setWidgetLayoutResource(widgetLayout);
        }
        
        return super.onCreateView(parent);
    }

    /**
     * The value changes only through onItemClick, so the superclass handling of the dialog result
     * is skipped.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Intentionally do nothing.
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();

        String selectedValue = (String)adapter.getItem(position);
        
        // An unchanged value skips the listener, and a rejected change still closes the dialog.
        if(!TextUtils.equals(selectedValue, getValue()) && callChangeListener(selectedValue)){
            setValue(selectedValue);
        }

        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.dismiss();
        }
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ListView listView = createListView();
        
        // Null buttons leave only the list, so tapping a row is the only way to choose.
        builder.setPositiveButton(null, null);
        builder.setNeutralButton(null, null);
        builder.setNegativeButton(null, null);
        
        listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(this);
        
        builder.setView(listView);
    }

    @Override
    public void setValue(String value) {
        // changed is taken before super.setValue, after which old and new values would already be
        // equal.
        boolean changed = !TextUtils.equals(getValue(), value);
        super.setValue(value);
        if(changed){
            notifyChanged();
        }
    }
}
