/*
 * Checks the first launch of MainActivity directly, without AppTestBase, so the preferences start
 * empty. The launch must write the default profile values, finish itself and start the chat
 * screen, and a second launch must keep the same user id.
 */
package galvarex.akemiFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchWritesDefaultsAndOpensChat() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE);
        // The id is stored as a decimal string. parseLong throws if it is not numeric, and the
        // range check accepts 0 up to 2999999.
        String id = prefs.getString("vIDUsuario", "");
        long number = Long.parseLong(id);
        assertTrue(number >= 0 && number < 3000000);
        assertEquals("1", prefs.getString("vLeer", ""));
        assertEquals("0", prefs.getString("vCalifica", ""));
        // Each read uses the opposite default, so a match proves the key was written and not
        // merely absent.
        assertFalse(prefs.getBoolean("dialogoLibre", true));
        assertFalse(prefs.getBoolean("suscripcionNovia", true));
        assertFalse(prefs.getBoolean("BotStatusWA", true));
        assertEquals(0, prefs.getInt("vPuntos", -1));
        assertTrue(first.get().isFinishing());

        Intent chat = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(ServicioInteres.class.getName(), chat.getComponent().getClassName());
        ServicioInteres screen = Robolectric.buildActivity(ServicioInteres.class, chat).setup().get();
        assertNotNull(screen.findViewById(R.id.txtTablaMensajes));

        // A second launch with the id already stored must not draw a new one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(id, prefs.getString("vIDUsuario", ""));
    }
}
