/*
 * Robolectric tests of GafScreenShareService's start and stop flow, driven through its static
 * starter with a MethodChannel.Result that records each success value or error code in answers.
 * They check that a start answers true once and posts an ongoing "gaf_screen_share" notification,
 * that tapping it opens MainActivity, that stop destroys the service and clears the notification,
 * that extra starts send nothing, and that a stop before the service runs reports cancellation.
 */
package chat.fluffy.fluffychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GafScreenShareServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private final List<Object> answers = new ArrayList<>();
    /**
     * Errors are stored by code alone so one list can mix both kinds, as in ["projection_busy",
     * true].
     */
    private final MethodChannel.Result flutter = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add(errorCode);
        }
    };

    /**
     * running and the pending result are static and outlive each test instance; without this reset
     * a leftover value would make the next test's start look busy.
     */
    @After
    public void resetSharing() {
        GafScreenShareService.running = false;
        GafScreenShareService.setPendingResult(null);
    }

    /** Starts sharing as Flutter does and lets the host start the service from the sent intent. */
    private ServiceController<GafScreenShareService> startSharing() {
        GafScreenShareService.starter.start(app, flutter);
        Intent sent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(GafScreenShareService.class, sent).create().startCommand(0, 1);
    }

    @Test
    public void startEntersForegroundAndAnswersTrueOnce() {
        startSharing();
        // A single true shows the result was answered exactly once across start and the service's
        // start command.
        assertEquals(List.of(true), answers);
        assertTrue(GafScreenShareService.running);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("gaf_screen_share", notification.getChannelId());
        assertEquals("You are sharing your screen in a call", shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void notificationOpensMainActivityWithActionBar() throws Exception {
        startSharing();
        shadowOf(notificationManager).getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void stopDestroysServiceAndRemovesNotification() {
        ServiceController<GafScreenShareService> service = startSharing();
        GafScreenShareService.starter.stop(app);
        // Stop is checked by the class named in the recorded stop intent; destroy then plays the
        // host's part.
        assertEquals(GafScreenShareService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(GafScreenShareService.running);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void startWhileRunningOrPendingStartsNothing() {
        // The first start leaves a result pending and its intent is consumed here; the expected
        // answers show the next start, while pending, is refused with "projection_busy" and the
        // one made while running answers true, neither sending an intent.
        GafScreenShareService.starter.start(app, flutter);
        shadowOf(app).getNextStartedService();
        GafScreenShareService.starter.start(app, flutter);
        GafScreenShareService.running = true;
        GafScreenShareService.starter.start(app, flutter);
        assertEquals(List.of("projection_busy", true), answers);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopBeforeForegroundCancelsPendingStart() {
        // The service is created and destroyed without a start command, so the pending result must
        // be answered "projection_cancelled" and cleared.
        GafScreenShareService.starter.start(app, flutter);
        Intent sent = shadowOf(app).getNextStartedService();
        GafScreenShareService.starter.stop(app);
        Robolectric.buildService(GafScreenShareService.class, sent).create().destroy();
        assertEquals(List.of("projection_cancelled"), answers);
        assertNull(GafScreenShareService.getPendingResult());
    }
}
