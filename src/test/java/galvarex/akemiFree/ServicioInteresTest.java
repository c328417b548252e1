/*
 * Tests the chat screen ServicioInteres against the chat service started in AppTestBase, reading
 * the message table, the status and points labels and the "datos" preferences. Most tests send
 * through AppTestBase.send, which waits while the status shows Akemi writing. Timed behaviour is
 * reached by advancing the main looper's virtual clock with idleFor, and failures by stopping the
 * HttpServer. Purchases succeed only after BillingClient.payNextFlow, and dialogs, toasts,
 * notifications, vibration, speech and the clipboard are checked through Robolectric shadows.
 */
package galvarex.akemiFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.VibratorManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class ServicioInteresTest extends AppTestBase {

    @Test
    public void sendShowsTheLineGivesAPointAndAppendsTheReply() throws Exception {
        // Each sent message adds one point and saves the whole table to vConversacion; the stored
        // name is capitalised in the chat lines.
        prefs.edit().putString("vNombre", "ana").apply();
        ServicioInteres chat = openChat().get();
        send(chat, "me gusta el cine");
        String shown = text(chat, R.id.txtTablaMensajes);
        assertTrue(shown.contains("Ana: me gusta el cine"));
        assertTrue(shown.contains("Akemi: Me dices «me gusta el cine», Ana."));
        assertEquals(1, prefs.getInt("vPuntos", 0));
        assertEquals(chat.getString(R.string.puntos) + " 1", text(chat, R.id.lblPuntos));
        assertEquals(chat.getString(R.string.Akemienlinea), text(chat, R.id.lblEstatus));
        assertEquals(shown, prefs.getString("vConversacion", ""));
        assertEquals("", text(chat, R.id.txtMensaje));

        // With an empty name, the user line starts with the app_user string and the reply uses no
        // name.
        prefs.edit().putString("vNombre", "").apply();
        send(chat, "hola");
        assertTrue(text(chat, R.id.txtTablaMensajes).contains(chat.getString(R.string.app_user) + " hola"));
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Hola! ¿Cómo estás hoy?"));

        String before = text(chat, R.id.txtTablaMensajes);
        // A blank message clears the box but adds no line and no point, so points stay at 2.
        send(chat, "   ");
        assertEquals(before, text(chat, R.id.txtTablaMensajes));
        assertEquals("", text(chat, R.id.txtMensaje));
        assertEquals(2, prefs.getInt("vPuntos", 0));
    }

    @Test
    public void serviceDownShowsErrorLine() throws Exception {
        // The service is stopped before opening, so the request fails, an errorWS line replaces
        // the reply and the status returns to online.
        service.stop(0);
        ServicioInteres chat = openChat().get();
        send(chat, "hola");
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: " + chat.getString(R.string.errorWS)));
        assertFalse(text(chat, R.id.txtTablaMensajes).contains("¡Hola!"));
        assertEquals(chat.getString(R.string.Akemienlinea), text(chat, R.id.lblEstatus));
    }

    @Test
    public void greetingGoesOutAfterThreeSeconds() throws Exception {
        ServicioInteres chat = openChat().get();
        // Two seconds of virtual time show nothing and the third brings the greeting, so the
        // greeting delay lies between two and three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(chat, R.id.txtTablaMensajes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Hello! ¿Cómo estás hoy?"));
    }

    @Test
    public void idleQuestionAfterTwoMinutesAndItsFailure() throws Exception {
        prefs.edit().putString("vPasatiempo", "la pesca").apply();
        ServicioInteres chat = openChat().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForAkemi(chat);
        // After the greeting, 110 more seconds bring no question and 11 more do. The idle
        // question, built from vPasatiempo, therefore comes between 110 and 121 seconds after the
        // last reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertFalse(text(chat, R.id.txtTablaMensajes).contains("pesca"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: Oye, ¿qué es lo que más te gusta de la pesca?"));

        // The idle timer starts again after this send. With the service stopped, the question
        // request fails and errorWSPreg is shown instead.
        send(chat, "hola");
        service.stop(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: " + chat.getString(R.string.errorWSPreg)));
    }

    @Test
    public void eraseClearsTheChatAndGreetsAgain() throws Exception {
        ServicioInteres chat = openChat().get();
        send(chat, "me gusta el cine");
        // The table is empty right after the erase click, and the greeting that follows comes back
        // without the old lines.
        chat.findViewById(R.id.btnBorrado).performClick();
        assertEquals("", text(chat, R.id.txtTablaMensajes));
        waitForAkemi(chat);
        assertFalse(text(chat, R.id.txtTablaMensajes).contains("cine"));
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Hello! ¿Cómo estás hoy?"));
    }

    @Test
    public void conversationIsSavedOnDestroyAndShownAgain() throws Exception {
        ActivityController<ServicioInteres> controller = openChat();
        send(controller.get(), "hola");
        String shown = text(controller.get(), R.id.txtTablaMensajes);
        prefs.edit().putString("vConversacion", "").apply();
        controller.pause().stop().destroy();
        assertEquals(shown, prefs.getString("vConversacion", ""));
        assertEquals(shown.replace("\uFFFC ", ""), text(openChat().get(), R.id.txtTablaMensajes));
    }

    @Test
    public void replyInTheBackgroundPostsNotificationThatReopensTheChat() throws Exception {
        ActivityController<ServicioInteres> controller = openChat();
        // Pausing first makes the reply arrive in the background. That is expected to post
        // notification 1001 with the reply text and an Intent carrying vieneNotificar "ok".
        controller.pause();
        send(controller.get(), "hola");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals("¡Hola! ¿Cómo estás hoy?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("ok", reopen.getStringExtra("vieneNotificar"));

        // Opened from that Intent, the screen shows no alert dialog, and after 4 s of virtual time
        // its status is still empty, so no greeting starts. Letting the earlier screen finish does
        // not change the reopened table.
        ShadowAlertDialog.reset();
        ServicioInteres reopened = Robolectric.buildActivity(ServicioInteres.class, reopen).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String shown = text(reopened, R.id.txtTablaMensajes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", text(reopened, R.id.lblEstatus));
        waitForAkemi(controller.get());
        assertEquals(shown, text(reopened, R.id.txtTablaMensajes));
    }

    @Test
    public void replyIsReadAloudWithoutEmojiAndReadingStopsWithoutLanguage() throws Exception {
        ServicioInteres chat = openChat().get();
        send(chat, "estoy feliz \uD83D\uDE0A");
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The emoji is removed before speaking, leaving the space that preceded it.
        assertEquals("Me dices «estoy feliz ». ¿Qué más me cuentas de ?", shadowOf(speech).getLastSpokenText());

        // A successful engine init in this environment is expected to turn reading off by storing
        // vLeer "0".
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("0", prefs.getString("vLeer", ""));
    }

    @Test
    public void voiceInputIsSentAndDictationResumes() throws Exception {
        ServicioInteres chat = openChat().get();
        chat.findViewById(R.id.btnMicro).performClick();
        // Removes the recogniser request so its Intent can be answered.
        Intent recognize = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("hola")));
        // Feeds one recognised phrase back, as the recogniser would.
        shadowOf(chat).receiveResult(recognize, Activity.RESULT_OK, result);
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Hola! ¿Cómo estás hoy?"));
        // A new recognition request after the reply shows that dictation restarts by itself.
        recognize = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());

        // A failing service leaves nothing to wait for: the error shows and the screen goes on
        service.stop(0);
        shadowOf(chat).receiveResult(recognize, Activity.RESULT_OK, result);
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: " + chat.getString(R.string.errorWS)));
    }

    @Test
    public void withoutRecogniserTheMicHides() {
        ServicioInteres chat = openChat().get();
        // With activity checking on, no recogniser resolves, so the mic click is expected to hide
        // the button and toast errorMicro.
        shadowOf(app).checkActivities(true);
        chat.findViewById(R.id.btnMicro).performClick();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.btnMicro).getVisibility());
        assertEquals(chat.getString(R.string.errorMicro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrateStartsARepeatingPatternAndStops() {
        ServicioInteres chat = openChat().get();
        chat.findViewById(R.id.btnVibrate).performClick();
        ShadowVibrator vibrator = shadowOf(((VibratorManager) chat.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
        assertTrue(vibrator.isVibrating());
        // A repeat index of 0 means the pattern loops from its first element until the second
        // click cancels it.
        assertEquals(0, vibrator.getRepeat());
        chat.findViewById(R.id.btnVibrate).performClick();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void shareOpensAChooserWithTheRecommendation() {
        ServicioInteres chat = openChat().get();
        chat.findViewById(R.id.btnCompartir).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share Intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chat.getString(R.string.Recomienda), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressCopiesTheChatAndTapHidesTheKeyboard() throws Exception {
        ServicioInteres chat = openChat().get();
        send(chat, "hola");
        chat.findViewById(R.id.txtTablaMensajes).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(chat, R.id.txtTablaMensajes), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.copiaText), ShadowToast.getTextOfLatestToast());

        InputMethodManager keyboard = (InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown by hand so the tap on the table has something to hide.
        keyboard.showSoftInput(chat.findViewById(R.id.txtMensaje), 0);
        chat.findViewById(R.id.txtTablaMensajes).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void ratingPromptAfterFifteenMessages() throws Exception {
        ServicioInteres chat = openChat().get();
        // sentCount is set directly to skip ahead. From 13, the next send brings the subscription
        // offer and the one after it brings the rating question.
        chat.sentCount = 13;
        send(chat, "uno");
        assertEquals(chat.getString(R.string.msgSuscripcion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        send(chat, "dos");
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.msgCalPreg), shadowOf(rating).getMessage());
        // Accepting stores vCalifica "1", shows the thanks toast and opens the app's store web
        // page.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", prefs.getString("vCalifica", ""));
        assertEquals(chat.getString(R.string.msgCalSi), ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/details?id=galvarex.akemiFree",
                shadowOf(chat).getNextStartedActivity().getDataString());

        // Clearing vCalifica makes the next send ask again. Declining also stores "1" but opens no
        // page.
        prefs.edit().putString("vCalifica", "").apply();
        send(chat, "tres");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", prefs.getString("vCalifica", ""));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void subscriptionOfferUnpaidChangesNothingPaidThanks() throws Exception {
        ServicioInteres chat = openChat().get();
        // The offer dialog appears when the chat opens. Accepting it without payNextFlow leaves
        // the flag false and adds no chat line.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.msgSuscripcion), shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("suscripcionNovia", true));
        assertEquals("", text(chat, R.id.txtTablaMensajes));

        // A second screen shows the offer again. Once paid, it stores suscripcionNovia, shows a
        // toast and Akemi thanks for the gift in the chat.
        chat = openChat().get();
        BillingClient.payNextFlow();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("suscripcionNovia", false));
        assertEquals(chat.getString(R.string.compraRealizada), ShadowToast.getTextOfLatestToast());
        waitForAkemi(chat);
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Muchas gracias por tu regalo! \uD83C\uDF81\u2708"));

        // Once subscribed, a new chat screen shows no offer.
        ShadowAlertDialog.reset();
        openChat();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void giftUnpaidChangesNothingPaidGivesPointsAndThanks() throws Exception {
        ServicioInteres chat = openChat().get();
        chat.findViewById(R.id.btnGift).performClick();
        idle();
        // The -1 default shows that an unpaid gift stores 0 points rather than leaving the key
        // unset.
        assertEquals(0, prefs.getInt("vPuntos", -1));

        // Two paid gifts of 5 points each give totals of 5 and then 10, showing the gift is
        // consumed and can be bought again.
        for (int points = 5; points <= 10; points += 5) {
            BillingClient.payNextFlow();
            chat.findViewById(R.id.btnGift).performClick();
            idle();
            assertEquals(chat.getString(R.string.compraRealizada), ShadowToast.getTextOfLatestToast());
            waitForAkemi(chat);
            assertEquals(points, prefs.getInt("vPuntos", -1));
        }
        assertTrue(text(chat, R.id.txtTablaMensajes).contains("Akemi: ¡Muchas gracias por tu regalo! \uD83C\uDF81 Me encanta."));
    }

    @Test
    public void settingsOpensAndAGiftBoughtThereIsSentOnReturn() throws Exception {
        ActivityController<ServicioInteres> controller = openChat();
        controller.get().findViewById(R.id.btnConfiguracion).performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GuardarDatos.class.getName(), settings.getComponent().getClassName());
        // The chat is paused while the settings screen is in front. The gift bought there is sent
        // when the chat resumes: the thanks line appears and lblPuntos shows the 10 points of
        // btnCoffe.
        controller.pause();
        GuardarDatos screen = Robolectric.buildActivity(GuardarDatos.class, settings).setup().get();
        BillingClient.payNextFlow();
        screen.findViewById(R.id.btnCoffe).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.compraRealizada), ShadowToast.getTextOfLatestToast());

        controller.resume();
        waitForAkemi(controller.get());
        assertTrue(text(controller.get(), R.id.txtTablaMensajes).contains("Akemi: ¡Muchas gracias por tu regalo! \uD83C\uDF81\u2615"));
        assertEquals(controller.get().getString(R.string.puntos) + " 10", text(controller.get(), R.id.lblPuntos));
    }

    @Test
    public void missingNotificationAccessIsAskedFor() {
        // Access listed only for another package counts as missing, so opening the chat shows a
        // toast and starts the listener settings. Once the app's listener is listed again, a new
        // screen starts nothing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "other.app/.Listener");
        ServicioInteres chat = openChat().get();
        assertEquals("Active el acceso a las notificaciones", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "galvarex.akemiFree/.Listener");
        assertNull(shadowOf(openChat().get()).getNextStartedActivity());
    }
}
