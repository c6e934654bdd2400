package valrarix._engine30;

/**
 * Layout ids of the engine's dialogs, as the app's generated R holds them.
 */
public final class LayoutIds {
        public static final int image_editor_dialog = syvavo.guardians.R.layout.image_editor_dialog;
        public static final int ringtone_preview_dialog = syvavo.guardians.R.layout.ringtone_preview_dialog;
}
