/*
 * Runs a foreground service that keeps an ongoing notification up while the screen is shared in a
 * call, and tells a Flutter method-channel caller whether entering the foreground worked.
 * ScreenShareStarter.start parks the caller's Result in the static pendingResult and then starts
 * the service. onStartCommand creates the channel and notification, enters the foreground, sets
 * running and answers that result. The static fields running and pendingResult are shared between
 * the starter and the service instance. onDestroy clears running and fails any result still
 * waiting.
 */
package chat.fluffy.fluffychat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import icons.NotificationIcons;

import io.flutter.plugin.common.MethodChannel;

import java.util.Locale;

public final class GafScreenShareService extends Service {
    /**
     * Set true only after startForeground returns and false again in onDestroy; while true, start
     * answers true at once.
     */
    public static boolean running;
    // Answered once the service has entered the foreground, or has failed to.
    public static MethodChannel.Result pendingResult;

    public static final ScreenShareStarter starter = new ScreenShareStarter();

    public static final class ScreenShareStarter {
        public void start(Context context, MethodChannel.Result result) {
            if (GafScreenShareService.getRunning()) {
                result.success(Boolean.TRUE);
                return;
            }
            // A result already parked means a start is in progress, so a second caller is refused
            // rather than overwriting it.
            if (GafScreenShareService.getPendingResult() != null) {
                result.error("projection_busy", "Screen capture is starting", null);
                return;
            }
            // Stored before the service is started so that onStartCommand, which runs later, finds
            // it.
            GafScreenShareService.setPendingResult(result);
            try {
                Intent intent = new Intent(context, GafScreenShareService.class);
                // From Android O on, a service that will call startForeground must be started with
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception ignored) {
                // Clearing it here lets a later start call proceed instead of getting
                // projection_busy.
                GafScreenShareService.setPendingResult(null);
                result.error("projection_unavailable", "Screen capture service unavailable", null);
            }
        }

        public void stop(Context context) {
            context.stopService(new Intent(context, GafScreenShareService.class));
        }
    }

    public static boolean getRunning() {
        return running;
    }

    public static MethodChannel.Result getPendingResult() {
        return pendingResult;
    }

    public static void setPendingResult(MethodChannel.Result result) {
        pendingResult = result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Only the language code is compared, so every Russian locale variant gets the Russian
            // texts.
            boolean isRussian = Locale.getDefault().getLanguage().equals("ru");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "gaf_screen_share",
                        isRussian ? "Демонстрация экрана" : "Screen sharing",
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }

            // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a new
            // instance.
            Intent openIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    NOTIFICATION_ID,
                    openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(this, "gaf_screen_share")
                    : new Notification.Builder(this);
            Notification notification = builder
                    .setSmallIcon(NotificationIcons.smallIcon)
                    .setContentTitle("GAF Chat")
                    .setContentText(isRussian
                            ? "Вы показываете экран участникам звонка"
                            : "You are sharing your screen in a call")
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // From Q on, the media projection foreground type is declared along with the
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            running = true;
            if (pendingResult != null) {
                pendingResult.success(Boolean.TRUE);
            }
        } catch (Exception ignored) {
            // On any failure the waiting caller gets an error, the slot is cleared and the service
            // stops itself.
            if (pendingResult != null) {
                pendingResult.error("projection_unavailable", "Screen capture service unavailable", null);
            }
            pendingResult = null;
            stopSelf();
            return START_NOT_STICKY;
        }
        // Cleared after answering, so onDestroy or a repeated start command cannot answer the same
        // result twice.
        pendingResult = null;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // A result still waiting here means the service stopped before onStartCommand answered it.
        if (pendingResult != null) {
            pendingResult.error("projection_cancelled", "Screen capture cancelled", null);
        }
        pendingResult = null;
        // STOP_FOREGROUND_REMOVE also takes the ongoing notification down.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * Used both as the foreground notification id and as the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 48291;
}
