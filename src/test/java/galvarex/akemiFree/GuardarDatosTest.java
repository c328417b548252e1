/*
 * Tests the settings screen GuardarDatos, always reaching it as a user does: a chat screen from
 * AppTestBase is opened, its settings button is clicked and the started Intent is built into the
 * activity. Each test seeds the "datos" preferences, clicks switches and buttons, then reads back
 * views, preferences, toasts and the Intents the screen starts. BillingClient.payNextFlow lets the
 * next purchase flow succeed, and the tests expect a purchase made without it to go unpaid.
 * Packages registered on the shadow package manager decide whether a store page or the installed
 * app is opened.
 */
package galvarex.akemiFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GuardarDatosTest extends AppTestBase {

    // Opens the settings screen from the chat screen, as the user does
    private GuardarDatos openSettings() {
        // The idle call runs whatever the new screen posted to the main looper during setup, so
        // the caller reads its views only after they are filled.
        ServicioInteres chat = openChat().get();
        chat.findViewById(R.id.btnConfiguracion).performClick();
        GuardarDatos settings = Robolectric.buildActivity(GuardarDatos.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    private static boolean checked(GuardarDatos settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    /**
     * Registers a package by name alone, which is enough for the package manager to report it
     * installed. Tests use it to move a switch from opening a store page to using the app.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void profileIsShownAndSavedOnBackAndTheServiceGetsIt() throws Exception {
        // vGenero "1" is expected to check the woman button, and vLeer "0" to leave the read-aloud
        // switch off. After the changes, back press is expected to store "0" for the man button
        // and "1" for read aloud checked.
        prefs.edit().putString("vNombre", "ana").putString("vEdad", "30").putString("vGenero", "1")
                .putString("vPasatiempo", "la pesca").putString("vOcupacion", "maestra").putString("vPais", "Chile")
                .putString("vLeer", "0").putBoolean("dialogoLibre", true).apply();
        GuardarDatos settings = openSettings();
        assertEquals("ana", text(settings, R.id.txtNombre));
        assertEquals("30", text(settings, R.id.txtEdad));
        assertEquals("la pesca", text(settings, R.id.txtPasatiempo));
        assertEquals("maestra", text(settings, R.id.txtOcupacion));
        assertEquals("Chile", text(settings, R.id.txtPais));
        assertTrue(checked(settings, R.id.rbMujer) && !checked(settings, R.id.rbHombre));
        assertTrue(checked(settings, R.id.cbDialogoLibre) && !checked(settings, R.id.cbLeer) && !checked(settings, R.id.cbWABot));

        ((TextView) settings.findViewById(R.id.txtNombre)).setText("luis");
        settings.findViewById(R.id.rbHombre).performClick();
        ((CompoundButton) settings.findViewById(R.id.cbLeer)).setChecked(true);
        // One back press both saves every field and finishes the screen. A field left untouched,
        // such as vPasatiempo, keeps its seeded value.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals("luis", prefs.getString("vNombre", ""));
        assertEquals("0", prefs.getString("vGenero", ""));
        assertEquals("1", prefs.getString("vLeer", ""));
        assertEquals("la pesca", prefs.getString("vPasatiempo", ""));

        // A new chat screen reads the saved name, and the expected reply shows "luis" capitalised
        // as Luis.
        ServicioInteres chat = openChat().get();
        send(chat, "hola");
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Hola, Luis! ¿Cómo estás hoy?"));
    }

    @Test
    public void birthDateFromTheDialogIsShownAndSavedAsEpochSeconds() {
        GuardarDatos settings = openSettings();
        settings.findViewById(R.id.txtFecha).performClick();
        // updateDate followed by the positive button simulates picking a day; Calendar months are
        // zero-based.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MARCH, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/3/1990", text(settings, R.id.txtFecha));
        settings.onBackPressed();
        // The expected value is local-midnight milliseconds in the default time zone, divided by
        // 1000 and truncated to seconds. Right after picking, the label shows the month unpadded;
        // when reloaded from the stored seconds, the month is zero-padded to two digits.
        long expected = new GregorianCalendar(1990, Calendar.MARCH, 15).getTimeInMillis() / 1000;
        assertEquals(String.valueOf(expected), prefs.getString("vFecha", ""));
        assertEquals("15/03/1990", text(openSettings(), R.id.txtFecha));
    }

    @Test
    public void giftsGiveTheirPointsWhenPaid() {
        // The subscription flag is set first because five of these gift buttons are disabled
        // without it.
        prefs.edit().putBoolean("suscripcionNovia", true).apply();
        // The three arrays are index-aligned: button i adds points[i] and sends gifts[i] after the
        // gift marker. The running total goes 10, 510, 610, 660, 695, 720, 740.
        int[] buttons = {R.id.btnCoffe, R.id.btnAnillo, R.id.btnViaje, R.id.btnRopa, R.id.btnCine, R.id.btnFlores, R.id.btnComida};
        int[] points = {10, 500, 100, 50, 35, 25, 20};
        String[] gifts = {"\u2615", "\uD83D\uDC8D", "\u2708", "\uD83D\uDC57", "\uD83C\uDFAC", "\uD83C\uDF39", "\uD83E\uDD57"};
        int total = 0;
        for (int i = 0; i < buttons.length; i++) {
            // A new screen is opened each round because a paid gift finishes the screen.
            GuardarDatos settings = openSettings();
            BillingClient.payNextFlow();
            settings.findViewById(buttons[i]).performClick();
            idle();
            total += points[i];
            assertEquals(total, prefs.getInt("vPuntos", 0));
            // ServicioInteres.lastMessage holds the message handed to the chat by the purchase;
            // AppTestBase clears it before each test.
            assertEquals("\uD83C\uDF81" + gifts[i], ServicioInteres.lastMessage);
            assertEquals(settings.getString(R.string.compraRealizada), ShadowToast.getTextOfLatestToast());
            assertTrue(settings.isFinishing());
        }
        // Consumed: each gift can be bought again
        GuardarDatos settings = openSettings();
        BillingClient.payNextFlow();
        settings.findViewById(R.id.btnCoffe).performClick();
        idle();
        // Buying the first gift again adds its 10 points to the 740 total, giving 750.
        assertEquals(total + 10, prefs.getInt("vPuntos", 0));
    }

    @Test
    public void unpaidGiftReloadsTheSwitchesOnly() {
        // Without payNextFlow the purchase goes unpaid. The hand-set switch is reloaded from the
        // preferences and comes back off, and the screen stays open. Reading points with a -1
        // default and getting 0 shows that 0 is stored, not that the key is missing.
        GuardarDatos settings = openSettings();
        ((CompoundButton) settings.findViewById(R.id.cbDialogoLibre)).setChecked(true);
        settings.findViewById(R.id.btnCoffe).performClick();
        idle();
        assertFalse(checked(settings, R.id.cbDialogoLibre));
        assertEquals(0, prefs.getInt("vPuntos", -1));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void subscriberGiftsAreEnabledOnlyWithTheSubscription() {
        int[] subscriberGifts = {R.id.btnAnillo, R.id.btnViaje, R.id.btnRopa, R.id.btnCine, R.id.btnFlores};
        GuardarDatos settings = openSettings();
        for (int id : subscriberGifts) {
            // Disabled subscriber gifts are also greyed; with the flag set they use colorPrimary.
            assertFalse(settings.findViewById(id).isEnabled());
            assertEquals(settings.getColor(R.color.colorGris), ((TextView) settings.findViewById(id)).getCurrentTextColor());
        }
        assertTrue(settings.findViewById(R.id.btnCoffe).isEnabled());
        prefs.edit().putBoolean("suscripcionNovia", true).apply();
        // The flag is read when the screen opens, so a fresh screen is needed to see the change.
        settings = openSettings();
        for (int id : subscriberGifts) {
            assertTrue(settings.findViewById(id).isEnabled());
            assertEquals(settings.getColor(R.color.colorPrimary), ((TextView) settings.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void freeDialogueIsBoughtAndTurnedOff() throws Exception {
        GuardarDatos settings = openSettings();
        // An unpaid click flips the switch back off. Reading with a true default and getting false
        // shows that false was written.
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        idle();
        assertFalse(checked(settings, R.id.cbDialogoLibre));
        assertFalse(prefs.getBoolean("dialogoLibre", true));

        // A paid click turns free dialogue on and adds 5 points.
        BillingClient.payNextFlow();
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        idle();
        assertTrue(prefs.getBoolean("dialogoLibre", false));
        assertEquals(5, prefs.getInt("vPuntos", 0));

        ServicioInteres chat = openChat().get();
        ((TextView) chat.findViewById(R.id.txtMensaje)).setText("hola");
        chat.findViewById(R.id.btnEnvio).performClick();
        // With free dialogue bought, the status shows Akemi writing right after the click while
        // the send button stays enabled.
        assertEquals(chat.getString(R.string.AkemiEscribiendo), text(chat, R.id.lblEstatus));
        assertTrue(chat.findViewById(R.id.btnEnvio).isEnabled());
        waitForAkemi(chat);

        // Clicking the switch while it is owned turns it off at once, with no purchase flow and no
        // idle.
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        assertFalse(prefs.getBoolean("dialogoLibre", true));
    }

    @Test
    public void purchaseAlreadyOwnedIsToldSo() {
        GuardarDatos settings = openSettings();
        // The first click pays and turns the switch on, the second turns it off, and the third
        // starts a purchase of an item already owned. The test expects that last purchase to end
        // with the compraPasada toast.
        BillingClient.payNextFlow();
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        idle();
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        settings.findViewById(R.id.cbDialogoLibre).performClick();
        idle();
        assertEquals(settings.getString(R.string.compraPasada), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppBotWithoutWhatsAppOpensItsStorePage() {
        GuardarDatos settings = openSettings();
        // With the package not installed, the bot switch opens its store page and stays unchecked.
        settings.findViewById(R.id.cbWABot).performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(settings).getNextStartedActivity().getDataString());
        assertFalse(checked(settings, R.id.cbWABot));
    }

    @Test
    public void whatsAppBotAsksAccessSubscribesAndIsCheckedOnOpen() {
        install("com.whatsapp");
        GuardarDatos settings = openSettings();
        // Access is revoked only after the screen has opened, so the check happens at the switch
        // click and not at screen start.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        settings.findViewById(R.id.cbWABot).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.actNot)));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(checked(settings, R.id.cbWABot));
        assertFalse(prefs.getBoolean("BotStatusWA", true));

        // With access restored and payment allowed, the bot is bought and stored as on, and the
        // screen finishes like any paid purchase.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "galvarex.akemiFree/.Listener");
        BillingClient.payNextFlow();
        settings.findViewById(R.id.cbWABot).performClick();
        idle();
        assertTrue(prefs.getBoolean("BotStatusWA", false));
        assertEquals(settings.getString(R.string.compraRealizada), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        settings = openSettings();
        assertTrue(checked(settings, R.id.cbWABot));
        settings.findViewById(R.id.cbWABot).performClick();
        assertFalse(prefs.getBoolean("BotStatusWA", true));

        // A stored true with no remembered purchase is cleared when the screen opens, so the
        // switch follows the billing records rather than the preference alone.
        prefs.edit().putBoolean("BotStatusWA", true).apply();
        BillingClient.forgetPurchases();
        settings = openSettings();
        assertFalse(checked(settings, R.id.cbWABot));
        assertFalse(prefs.getBoolean("BotStatusWA", true));
    }

    @Test
    public void readAloudSwitchOpensTheEngineStorePageOrItsSettings() {
        prefs.edit().putString("vLeer", "0").apply();
        GuardarDatos settings = openSettings();
        // Before the engine package is installed, the read-aloud switch opens its store page.
        settings.findViewById(R.id.cbLeer).performClick();
        assertEquals("market://details?id=com.google.android.tts", shadowOf(settings).getNextStartedActivity().getDataString());
        // After install, the first Intent started by the next two clicks is the TTS settings
        // action instead of a store page.
        install("com.google.android.tts");
        settings.findViewById(R.id.cbLeer).performClick();
        settings.findViewById(R.id.cbLeer).performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void linksOpenTheirPages() {
        GuardarDatos settings = openSettings();
        // getNextStartedActivity removes each Intent it returns, so every assertion must directly
        // follow its own click.
        settings.findViewById(R.id.btnPro).performClick();
        assertEquals("market://details?id=galvarex.akemiPro", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.lblAPI).performClick();
        assertEquals("http://app.example/bots.html", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.lblVer).performClick();
        assertEquals("http://app.example/versiones.html", shadowOf(settings).getNextStartedActivity().getDataString());

        // The mail Intent uses SENDTO with a bare mailto, and carries the recipient and subject as
        // extras.
        settings.findViewById(R.id.btnMail).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Comentario sobre Akemi 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on and a resolver registered only for the web page, the store
        // scheme cannot resolve, so btnPro is expected to fall back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=galvarex.akemiPro"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.btnPro).performClick();
        assertEquals(web.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
