/*
 * Runs the app as an interactive chat under Robolectric. main hands the single test method to
 * JUnitCore, prints each failure trace to standard error and exits with 0 on success or 1
 * otherwise. The test prints only the chat text that appeared since its previous print, using the
 * shown offset as the boundary.
 */
package galvarex.akemiFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import chatservice.ChatService;

/**
 * The start: does the host's part under Robolectric. It starts the chat service stand-in, launches
 * MainActivity, opens the chat screen it starts, lets the greeting go out and prints the chat; then each
 * line of standard input is typed into the message box and sent, and the new chat lines are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHost {
    private ServicioInteres chat;
    /**
     * Length of txtTablaMensajes already printed; showNewLines prints from this offset onward and
     * then moves it to the end of the text.
     */
    private int shown = 0;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ChatHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is started at the NameUrl string read from the launched activity, before the
        // chat screen is built from the Intent MainActivity started.
        HttpServer service = ChatService.start(main.getString(R.string.NameUrl));
        chat = Robolectric.buildActivity(ServicioInteres.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Three seconds of virtual looper time let the delayed greeting go out before the first
        // print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        showNewLines();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends when readLine returns null at end of input, after which the service is
        // stopped.
        for (String line; (line = input.readLine()) != null; ) {
            ((TextView) chat.findViewById(R.id.txtMensaje)).setText(line);
            chat.findViewById(R.id.btnEnvio).performClick();
            showNewLines();
        }
        service.stop(0);
    }

    // Waits while Akemi writes, then prints what the chat shows since last time
    private void showNewLines() throws InterruptedException {
        TextView status = chat.findViewById(R.id.lblEstatus);
        String writing = chat.getString(R.string.AkemiEscribiendo);
        // Waits at most 600 times 50 ms, about thirty seconds, then prints whatever the table
        // holds.
        for (int i = 0; i < 600 && status.getText().toString().equals(writing); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ((TextView) chat.findViewById(R.id.txtTablaMensajes)).getText().toString();
        System.out.println(text.substring(shown).replace("\uFFFC", "").trim());
        System.out.flush();
        shown = text.length();
    }
}
