package valrarix._engine30;

/**
 * String ids of the engine's dialogs, as the app's generated R holds them.
 */
public final class StringIds {
        public static final int ringtone_preview = syvavo.guardians.R.string.ringtone_preview;
        public static final int ringtone_stop = syvavo.guardians.R.string.ringtone_stop;
}
