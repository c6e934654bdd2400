/*
 * Supplies rows to the selection dialog of a ListPreferenceWithIcon, reading its entries, values,
 * layouts, colours and current value from that owner. getView inflates or reuses a row and
 * highlights it when its value equals owner.getValue(). It then asks owner.loadIcon to fill the
 * icon from the row's value. Inflating a row also stores the text view's default colours in
 * owner.itemTextColors, so reused rows can be switched back from the selected colour.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconEntryAdapter extends BaseAdapter {
    
    final ListPreferenceWithIcon owner;
    
    protected IconEntryAdapter(ListPreferenceWithIcon owner){
        this.owner = owner;
    }
    
    /**
     * Retrieve the list preference entry associated
     * with the list view adapter at the given position.
     * @param position Position of the entry to use.
     * @return The CharSequence referenced by the entry at the given position.
     */
    public Object getEntry(int position){
        // Entries are the labels shown; getItem returns the matching entry value, which the
        // owner's onItemClick reads back as a String.
        return owner.getEntries()[position];
    }
    
    @Override
    public int getCount() {
        // The count follows the entries array, so the values array must be at least as long.
        return owner.getEntries().length;
    }

    @Override
    public Object getItem(int position) {
        return owner.getEntryValues()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup box;
        String selectedValue;
        String text;
        
        if (convertView == null) {
            LayoutInflater inflater =  (LayoutInflater) owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // API levels up to 10 use the separate item layout in itemLayout23.
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
                box = (ViewGroup)inflater.inflate(owner.itemLayout23, null);
            } else {
                box = (ViewGroup)inflater.inflate(owner.itemLayout, null);
            }
            
            TextView tv = (TextView)box.findViewById(owner.getContext().getResources().getIdentifier("listpreferencewithicon_listitem_text", "id", owner.getContext().getPackageName()));
            owner.itemTextColors = tv.getTextColors();
            
        } else {
            box = (ViewGroup) convertView;
        }

        // The text and icon views are looked up by resource name at run time, so the item layouts
        // must contain these ids.
        TextView tv = (TextView)box.findViewById(owner.getContext().getResources().getIdentifier("listpreferencewithicon_listitem_text", "id", owner.getContext().getPackageName()));
        
        selectedValue = (String)getItem(position);
        text = (String)getEntry(position);
        
        // Background and text colour are set in both branches because a recycled row may still
        // carry another position's selected styling.
        if(TextUtils.equals(selectedValue, owner.getValue())){
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                box.setBackgroundDrawable(owner.getContext().getResources().getDrawable(owner.highlightBackground));
            } else {
                box.setBackground(owner.getContext().getResources().getDrawable(owner.highlightBackground));
            }
            
            tv.setTextColor(owner.selectedTextColor);
        } else {
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                box.setBackgroundDrawable(null);
            } else {
                box.setBackground(null);
            }
            
            tv.setTextColor(owner.itemTextColors);
        }
        
        tv.setText(text);

        ImageView iconView = ((ImageView)box.findViewById(owner.getContext().getResources().getIdentifier("listpreferencewithicon_listitem_icon", "id", owner.getContext().getPackageName())));
        
        // The icon is chosen from the row's value, not its label.
        owner.loadIcon(selectedValue, iconView);

        return box;
    }
}
