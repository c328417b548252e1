/*
 * Gives each Robolectric test of the app the same starting state. That state is the "datos"
 * preferences, a cleared ServicioInteres.lastMessage, notification access granted to the app's
 * listener, forgotten billing purchases and a chat service listening at the NameUrl string.
 * MainActivity is launched once per test and the chat Intent it starts is kept, so openChat can
 * build a fresh ServicioInteres screen from it. The @After method stops the service, and the
 * static helpers drive the chat by typing, clicking and idling the main looper until the writing
 * status clears.
 */
package galvarex.akemiFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import chatservice.ChatService;

// What the tests share: the chat service stand-in, notification access granted, a first launch of MainActivity
// and the chat screen it opens
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SharedPreferences prefs;
    /**
     * Tests may stop it themselves so that the chat's requests fail.
     */
    protected HttpServer service;
    private Intent chatIntent;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("datos", Context.MODE_PRIVATE);
        ServicioInteres.lastMessage = null;
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "galvarex.akemiFree/.Listener");
        BillingClient.forgetPurchases();
        service = ChatService.start(app.getString(R.string.NameUrl));
        // Runs only after the preferences, the access setting and the service are ready, because
        // the first launch of MainActivity starts the chat screen. Only the started Intent is
        // kept, so each openChat call builds a new screen from it.
        chatIntent = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    protected ActivityController<ServicioInteres> openChat() {
        return Robolectric.buildActivity(ServicioInteres.class, chatIntent).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lets the main looper run until Akemi no longer writes
    protected static void waitForAkemi(Activity chat) throws InterruptedException {
        String writing = chat.getString(R.string.AkemiEscribiendo);
        idle();
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, and then returns even if
        // Akemi still shows as writing. A stuck reply therefore fails a later assertion instead of
        // hanging the test.
        for (int i = 0; i < 500 && text(chat, R.id.lblEstatus).equals(writing); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Sets the message box and clicks the send button, so the screen's own click handler does the
     * sending, then waits for the reply.
     */
    protected static void send(Activity chat, String message) throws InterruptedException {
        ((TextView) chat.findViewById(R.id.txtMensaje)).setText(message);
        chat.findViewById(R.id.btnEnvio).performClick();
        waitForAkemi(chat);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
