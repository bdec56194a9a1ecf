/*
 * Robolectric tests that broadcast a reminder intent to GafReminderReceiver and read back the
 * posted notifications. A non-empty body must yield a notification on "gaf_reminders" with the
 * sent title and text, and an empty body must yield none.
 */
package chat.fluffy.fluffychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GafReminderReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> remind(String body) {
        app.sendBroadcast(new Intent(app, GafReminderReceiver.class)
                .putExtra("title", "Call").putExtra("body", body).putExtra("id", 7));
        // Broadcasts are delivered on the main looper, so it is idled before reading
        // notifications; without this the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void broadcastPostsReminder() {
        // The id 7 sent by remind is not asserted; only channel, title and text are.
        Notification notification = remind("Team call at 10").get(0);
        assertEquals("gaf_reminders", notification.getChannelId());
        assertEquals("Call", shadowOf(notification).getContentTitle());
        assertEquals("Team call at 10", shadowOf(notification).getContentText());
    }

    @Test
    public void emptyBodyPostsNothing() {
        assertTrue(remind("").isEmpty());
    }
}
