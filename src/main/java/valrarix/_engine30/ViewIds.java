package valrarix._engine30;

/**
 * View ids of the engine's dialogs, as the app's generated R holds them.
 */
public final class ViewIds {
        public static final int image_editor_area = syvavo.guardians.R.id.image_editor_area;
        public static final int image_editor_save = syvavo.guardians.R.id.image_editor_save;
        public static final int image_editor_cancel = syvavo.guardians.R.id.image_editor_cancel;
        public static final int image_editor_reset = syvavo.guardians.R.id.image_editor_reset;
        public static final int image_editor_help = syvavo.guardians.R.id.image_editor_help;
        public static final int image_editor_rotate_cw = syvavo.guardians.R.id.image_editor_rotate_cw;
        public static final int image_editor_rotate_ccw = syvavo.guardians.R.id.image_editor_rotate_ccw;
        public static final int ringtone_preview_btn = syvavo.guardians.R.id.ringtone_preview_btn;
        public static final int ringtone_install_btn = syvavo.guardians.R.id.ringtone_install_btn;
        public static final int ringtone_done_btn = syvavo.guardians.R.id.ringtone_done_btn;
}
