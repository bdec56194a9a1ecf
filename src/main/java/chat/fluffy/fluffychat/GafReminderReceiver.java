/*
 * Hands each received broadcast intent to a new ReminderHandler built from the receiving context.
 */
package chat.fluffy.fluffychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class GafReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new ReminderHandler(context).handleIntent(intent);
    }
}
