/*
 * Holds the drawable resource id used as the notifications' small icon.
 */
package icons;

import chat.fluffy.fluffychat.R;

public final class NotificationIcons {
    public static final int smallIcon = R.drawable.ic_notification;
}
