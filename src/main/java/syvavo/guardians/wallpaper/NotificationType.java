/*
 * Kinds of alert the scene can show in its notification bubble.
 */
package syvavo.guardians.wallpaper;

public enum NotificationType {
    MissedCall,
    Gmail,
    Sms
}
