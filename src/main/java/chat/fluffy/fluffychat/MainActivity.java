// The app's screens are drawn by Flutter, which this build does not include; this is only the
// launcher activity that the notifications open.
package chat.fluffy.fluffychat;

import android.app.Activity;

/**
 * Launcher activity that the reminder and screen-share notifications open.
 */
public final class MainActivity extends Activity {
}
