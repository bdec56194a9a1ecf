/*
 * Reads a reminder's title, body and id from an intent and posts it as a notification that opens
 * MainActivity when tapped. On Android O and later it first registers the "gaf_reminders" channel,
 * named in Russian when the default locale's language is "ru", and builds on that channel; older
 * versions use the channel-less builder. The id serves as both notification id and PendingIntent
 * request code, so reposting an id replaces that reminder.
 */
package chat.fluffy.fluffychat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import icons.NotificationIcons;

import java.util.Locale;

/** Posts the reminder that an intent's extras carry: "title", "body" and "id". */
public final class ReminderHandler {
    private final Context context;

    public ReminderHandler(Context context) {
        this.context = context;
    }

    /**
     * A missing or empty body posts nothing, a missing title falls back to "GAF Chat", and a
     * missing id becomes 0.
     */
    public void handleIntent(Intent intent) {
        String body = intent.getStringExtra("body");
        if (body == null || body.isEmpty()) {
            return;
        }
        String title = intent.getStringExtra("title");
        int id = intent.getIntExtra("id", 0);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isRussian = Locale.getDefault().getLanguage().equals("ru");
            // Runs on every reminder; Android treats recreating an existing channel id as an
            // update, not a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "gaf_reminders",
                    isRussian ? "Напоминания" : "Reminders",
                    NotificationManager.IMPORTANCE_DEFAULT
            ));
        }

        Intent openIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // All open intents are equal, so the request code is what keeps one PendingIntent per
        // reminder id.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                id,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, "gaf_reminders")
                : new Notification.Builder(context);
        notificationManager.notify(id, builder
                .setSmallIcon(NotificationIcons.smallIcon)
                .setContentTitle(title != null ? title : "GAF Chat")
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .build());
    }
}
