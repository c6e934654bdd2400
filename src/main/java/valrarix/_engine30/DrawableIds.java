package valrarix._engine30;

/**
 * Constant ids of drawable resources; each value matches the hex in the comment above it.
 */
public final class DrawableIds {
        
        // aapt resource value: 0x7f02003f
        public static final int calendarview_header_background = 2130837567;
        
        // aapt resource value: 0x7f020041
        public static final int color_picker_frame;
        
        // aapt resource value: 0x7f020042
        public static final int color_picker_hues = 2130837570;
        
        // aapt resource value: 0x7f020043
        public static final int color_picker_saturation = 2130837571;
        
        // aapt resource value: 0x7f020044
        public static final int color_picker_saturation_bg = 2130837572;
        
        // aapt resource value: 0x7f020045
        public static final int color_picker_value = 2130837573;
        
        // aapt resource value: 0x7f020073
        public static final int crop_frame = 2130837619;
        
        // aapt resource value: 0x7f020074
        public static final int enginefont = 2130837620;
        
        // aapt resource value: 0x7f020075
        public static final int fifty_percent_black = 2130837621;
        
        // aapt resource value: 0x7f02008c
        public static final int help = 2130837644;
        
        // aapt resource value: 0x7f020093
        public static final int listpreferencewithicon_listitem_highlight;
        
        // aapt resource value: 0x7f0200c8
        public static final int preferencecolor_swatch = 2130837704;
        
        // aapt resource value: 0x7f0200d7
        public static final int rotate_ccw = 2130837719;
        
        // aapt resource value: 0x7f0200d8
        public static final int rotate_cw = 2130837720;
        
        // aapt resource value: 0x7f0200ee
        public static final int twentyfive_percent_black = 2130837742;
        
        // aapt resource value: 0x7f020105
        public static final int white_dot = 2130837765;
        
        static {
                // Both values are set once when the class loads and stay fixed after that.
                color_picker_frame = 2130837569;
                listpreferencewithicon_listitem_highlight = 2130837651;
        }
}
