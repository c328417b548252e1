/*
 * Runs a chat screen in which each outgoing message, together with profile values kept in the
 * "datos" SharedPreferences, is sent to a SOAP web service on a background task, and the reply is
 * appended as HTML to a scrolling transcript. The transcript, a points counter, a read-aloud flag
 * and an idle-question flag all live in those preferences, so the send path, the idle timer,
 * text-to-speech setup and both tasks coordinate through them and through static strings holding
 * the pending message and the last reply. Billing callbacks store a subscription flag, or grant
 * points for a consumable item, and then send a fixed thank-you message through the same task.
 * Interstitial ads load when the screen is opened from a reply notification and whenever the
 * transcript is erased. After a reply is read aloud, voice input reopens automatically when the
 * previous message came from speech recognition.
 */
package galvarex.akemiFree;

import billing.AcknowledgePurchaseResponseListener;
import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.PurchasesUpdatedListener;
import billing.SkuDetailsResponseListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Acts as its own TextToSpeech init listener and as the purchases listener given to the billing
 * client builder in onCreate, so onInit and onPurchasesUpdated run on this instance. Acknowledge
 * results also come back here, while consume results go to a local listener built in
 * handlePurchase. Most state is kept in the "datos" preferences rather than in fields, so it
 * survives the activity being destroyed. A few static strings carry the current request and reply
 * between the UI thread and the two AsyncTask subclasses.
 */
public class ServicioInteres extends Activity implements TextToSpeech.OnInitListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    /**
     * Input box for the outgoing text. Speech recognition results are written here too, so typed
     * and spoken messages share one path through the send button's listener, which trims the text
     * and clears the box after use.
     */
    private EditText messageInput;
    /**
     * Shows the vPuntos counter from preferences. It is refreshed in onCreate, after each send and
     * in onResume, so points added by a consumed gift appear on the label only after the next of
     * those.
     */
    private TextView pointsLabel;
    /**
     * Chat transcript built from HTML fragments. Its plain text is copied into vConversacion after
     * every reply and in onDestroy, and read back in onCreate.
     */
    private TextView chatView;
    /**
     * Ticks counted by idleTimer since the last reset. Every send, erase, greeting and background
     * task sets it back to 0, and at 120 the timer may ask the service for a follow-up question.
     */
    public int idleSeconds;
    /**
     * Disabled while a reply is pending unless the dialogoLibre preference is true. Each task's
     * onPostExecute enables it again whether the call succeeded or not.
     */
    private Button sendButton;
    private Button giftButton;
    private TextView statusLabel;
    private TextView settingsButton;
    private TextView eraseButton;
    private TextView shareButton;
    private TextView micButton;
    private TextView vibrateButton;
    /**
     * Messages sent since this instance was created, never reset. Once it reaches 15, every
     * further send checks whether the rating dialog should still be offered.
     */
    public int sentCount;
    /**
     * Engine created in onCreate with this activity as its init listener; it can only speak after
     * onInit has chosen a language, and it is shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;
    /**
     * Emoji-free copy of the reply that is passed to text-to-speech. It is static so onInit can
     * read it, and it is set back to null after each reply is shown.
     */
    public static String speechText;
    /**
     * Reply text from the service, written on the background thread and read in onPostExecute. A
     * null value there means the call failed, so each task nulls it again after use to keep a
     * reply from being shown twice.
     */
    public static String lastReply;
    /**
     * Text that the next SendMessageTask sends in its mensaje property. It is set by the send
     * button, the greetings and purchase handling, and emptied only after a successful call, so
     * text whose call failed stays pending and onResume can resend it after a return from
     * settings.
     */
    public static String lastMessage;
    /**
     * Namespace and endpoint for the SOAP calls, read from string resources in onCreate. Both
     * tasks use them, so no task may start before onCreate has set them.
     */
    public static String namespaceName;
    public static String serviceUrl;
    /**
     * True only when the latest message came from the speech recognizer. Together with speechReady
     * and vLeer, it decides whether resumeVoiceInput reopens the microphone after a reply is read
     * aloud.
     */
    private boolean voiceResultReceived = false;
    /**
     * Set by a background task after it queues a reply for speech and cleared by resumeVoiceInput,
     * so the microphone reopens at most once per spoken reply.
     */
    private boolean speechReady = false;
    /**
     * Tracks whether the activity is between onResume and onPause. Tasks read it on the background
     * thread to decide whether the reply must also be posted as a notification.
     */
    private boolean inForeground = true;
    /**
     * Set when the settings screen is opened and cleared by onResume once it has resent a pending
     * message, so ordinary resumes never resend.
     */
    private boolean returningFromSettings = false;
    private InterstitialAd interstitialAd;
    /**
     * Built in onCreate with this activity as its purchases listener, connected there and ended in
     * onDestroy. launchPurchase and handlePurchase both go through it.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * State of the vibrate toggle. vibrator stays null until vibration is first switched on, so
     * onDestroy cancels only when this flag is set.
     */
    private boolean vibrating = false;
    private Vibrator vibrator = null;
    /**
     * One-hour countdown that ticks every second and drives idleSeconds; cancelled in onDestroy.
     */
    private CountDownTimer idleTimer;
    /**
     * Returns this activity, so anonymous listeners can pass it where an Activity is required,
     * such as when the billing flow is launched.
     */
    private Activity getActivity() { return this; }

    // Procesa la compra del usuario
    void handlePurchase(Purchase purchase) {
        // Handles each purchase reported to onPurchasesUpdated. The subscription branch runs only
        // when the first entry of e() equals "sus_novia" and b() returns 1. It stores
        // suscripcionNovia, which onCreate checks before offering the subscription again. While
        // f() is false, it acknowledges through c() and sends a fixed thank-you marker to the
        // service. The two if blocks are independent, so a purchase whose first entry matches
        // neither id is ignored.
        if (purchase.e().get(0).equals("sus_novia") && purchase.b()==1) {
            //Almacena en memoria que se pago la compra
            SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
            pref = (SharedPreferences) getSharedPreferences("datos",  Context.MODE_PRIVATE);
            // apply writes in the background and returns at once. The stored true is what
            // suppresses the subscription dialog on later launches, and it is saved before the
            // acknowledge call, so it holds whatever that call reports.
            pref.edit().putBoolean("suscripcionNovia", true).apply();
            //Si la compra esta completada y aun no esta reconocida, la reconoce
            if(!purchase.f()) {
                //Reconoce la compra
                billing.AcknowledgePurchaseParams acknowledgeParams =
                        billing.AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.c())
                                .build();
                // Passes this activity as the listener, so the outcome arrives in
                // onAcknowledgePurchaseResponse.
                billingClient.acknowledgePurchase(acknowledgeParams, this);
                //Manda mensaje de compra realizada
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraRealizada), Toast.LENGTH_LONG).show();
                // Pide al avatar que de las gracias
                lastMessage = "\uD83C\uDF81\u2708";
                // The marker string just assigned replaces any pending text in lastMessage. It is
                // sent to the service but never added to the transcript, because only the send
                // button adds user lines.
                statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                // Starts the same request path as a typed message, so SendMessageTask appends,
                // speaks and persists the reply.
                new SendMessageTask().execute();
            }
        }
        //Si es el regalo, solo manda el mensaje de gracias
        if (purchase.e().get(0).equals("compra_regalo")) {
            // Consume el status de la compra del regalo
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.c())
                            .build();
            // Runs for the gift item independently of the subscription check above. A local
            // listener is used here rather than this activity's own onConsumeResponse, so points
            // and the thank-you are granted only inside this callback.
            ConsumeResponseListener listener = new ConsumeResponseListener () {
                @Override
                public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult,
                                          String outToken) {
                    // The b() value of the consume result is compared with 0. Any other value
                    // leaves the points unchanged and sends nothing.
                    if (billingResult.b() == 0) {
                        // Si se consumo el status, entonces da los puntos y manda el mensaje de gracias
                        SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                        // Adds 5 points to the stored total; for example, a stored 12 becomes 17.
                        // The points label is not touched here, so it shows the new total after
                        // the next send or resume.
                        int mPoints = pref.getInt("vPuntos", 0);
                        mPoints += 5;
                        pref.edit().putInt("vPuntos", mPoints).apply();
                        // Pide al avatar que de las gracias
                        lastMessage = "\uD83C\uDF81";
                        // Updates statusLabel directly from this callback, so it relies on the
                        // billing library delivering the result on a thread where views may be
                        // changed.
                        statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                        // Sends the gift marker set just above through the normal request path, so
                        // the reply shows in the transcript like any other.
                        new SendMessageTask().execute();
                    }
                }
            };
            // The consume request runs asynchronously, so the toast below appears before the
            // callback has granted any points.
            billingClient.consumeAsync(consumeParams, listener);
            //Manda mensaje de compra realizada
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraRealizada), Toast.LENGTH_LONG).show();
        }
    }

    // Activa cobro de compras por Google
    public  void launchPurchase(String siglas, String tipo) {

        // Queries details for a single product id of the given type, "inapp" for the gift and
        // "subs" for the subscription, then launches the purchase screen for the first result. The
        // purchase outcome reaches onPurchasesUpdated, not this method.
        List<String> skus = new ArrayList<String>();
        skus.add(siglas);
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.c();
        params.setSkusList(skus).setType(tipo);
        // The query result arrives later in this callback, so launchPurchase returns before any
        // purchase screen appears.
        billingClient.querySkuDetailsAsync(params.a(),  new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An empty or null details list makes get(0) throw. Any failure in building or
                // launching the flow is caught here and shown as the error toast, so a product the
                // query does not return only produces a message.
                try {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams purchaseParams =
                            BillingFlowParams.a()
                                    .setSkuDetails(skuDetails)
                                    .a();
                    // getActivity() gives the enclosing activity from inside this anonymous class,
                    // where this would refer to the listener.
                    billingClient.launchBillingFlow(getActivity(), purchaseParams).b();
                }
                catch (Exception ex) {
                    // The same errorGooglePlay toast is used for a failed query and for a lost
                    // billing connection in onCreate.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorGooglePlay), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // El evento se activa en dos condiciones: Cuando se realiza la compra
    // y al reestablecer el estado del cliente, por esto se debe validar comoes esto
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult,
                              List<Purchase> list) {
        // Only a result code of 0 with a non-null list is processed, and then each purchase in it
        // goes through handlePurchase, whose own checks decide what to grant. Code 1 and unknown
        // codes are only logged, and code 7 shows the compraPasada toast.
        if (billingResult.b() == 0
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.b() == 1) {
            Log.d("Compras", "User Canceled");
        }
        else if (billingResult.b() == 7){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraPasada), Toast.LENGTH_LONG).show();
        }
        else {
            Log.d("Compras", "Other code");
        }

    }

    /**
     * Receives the acknowledge result requested in handlePurchase. Nothing depends on it, because
     * the subscription flag was stored before the request.
     */
    @Override
    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

    }

    /**
     * Consume results for the gift go to the local listener passed to consumeAsync in
     * handlePurchase, so this implementation is not the one that grants points.
     */
    @Override
    public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult,
                              String purchaseToken) {

    }

    /**
     * Receives the result of the speech recognizer that the microphone button starts with request
     * code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Si la orden de dictado es 1, el resultado es OK y no es nulo los datos
        // enviaselo a la caja de texto para su envio
        if(requestCode == 1){
            // A cancelled or empty recognition leaves voiceResultReceived false, so
            // resumeVoiceInput will not reopen the microphone after the next reply.
            if(resultCode == RESULT_OK && data != null){
                // Levanta la bandera de respuesta
                voiceResultReceived = true;
                //Captura lo dicho
                ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Envialo al campo de texto y da click en enviar
                messageInput.setText(spokenText.get(0));
                // Only the first recognition result is used, matching the EXTRA_MAX_RESULTS of 1.
                // Clicking the send button runs the typed-message path, so the spoken text earns a
                // point, appears in the transcript and is sent like any other message.
                sendButton.performClick();
            }
        }
    }

    /**
     * The empty body means the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Wires the screen in this order: billing client, ads, stored points, text-to-speech, service
     * addresses, notification-access check, billing connection, view listeners, the delayed
     * greeting, the idle timer, and last the subscription offer. Some listeners use views found
     * later in this method, such as sendButton in the erase listener. They work only because they
     * run after onCreate has returned.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Carga layout
        setContentView(R.layout.activity_servicio_interes);
        // Inicia la comprobacion de compras
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).setListener(this).b().a();
        // Inicia los anuncios
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // Mobile Ads initialization completes asynchronously and its callback is empty, so the
            // ad loads below do not wait for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        // One request object is shared by the interstitial loaded on a notification launch and by
        // every erase tap.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Si viene de una notificacion carga el anuncio intersticial
        if (getIntent().getStringExtra("vieneNotificar") != null)
        {
            // Only launches opened from a reply notification, marked by the vieneNotificar extra
            // that both tasks add, load an interstitial here. The ad is shown in immersive mode as
            // soon as it loads.
            InterstitialAd.load(ServicioInteres.this, getResources().getString(R.string.banner_ad_unit_Intersticial), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad, and nothing retries it.
                    interstitialAd = null;
                }
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    if (interstitialAd != null) {
                        interstitialAd.setImmersiveMode(true);
                        interstitialAd.show(ServicioInteres.this);
                    }
                }
            });
        }
        // Set here as well as in onResume, so a reply that arrives before the first resume is not
        // posted as a notification.
        inForeground = true;
        SharedPreferences pref;
        pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Cargar puntos
        pointsLabel = (TextView) findViewById(R.id.lblPuntos);
        // A missing key gives 0 points.
        int mPoints = pref.getInt("vPuntos", 0);
        pointsLabel.setText(getResources().getString(R.string.puntos)+" "+mPoints);
        // Habilitar info para dictado
        textToSpeech = new TextToSpeech(this, this);
        // A pitch and rate of 1 are the engine's normal values. onInit picks the language later,
        // once the engine has started.
        textToSpeech.setPitch(1);
        textToSpeech.setSpeechRate(1);
        //Consigue el nombre del serviso
        namespaceName = getResources().getString(R.string.NameSpace);
        serviceUrl = getResources().getString(R.string.NameUrl);

        try {
            // Reads the secure setting that lists enabled notification listeners. If the setting
            // is null or does not contain this package's name, a toast asks the user to grant
            // access and the listener settings screen opens. Any exception here is only logged, so
            // setup continues.
            String listastr = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
            if (listastr == null || !listastr.contains(getPackageName())) {
                Toast.makeText(this, "Active el acceso a las notificaciones", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        } catch (Exception e) {
            Log.e("Alerta", e.toString());
        }
        // Conecta con Google Play
        billingClient.startConnection(new billing.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                // The setup result is read and discarded. Purchases are launched later whatever it
                // was, and launchPurchase's own catch handles a failed query.
                billingResult.b();
            }
            @Override
            public void onBillingServiceDisconnected() {
                // On disconnection only a toast is shown; this listener does not reconnect.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorGooglePlay), Toast.LENGTH_SHORT).show();
            }
        });

        // Consigue lo digitado para su envio
        messageInput = (EditText)findViewById(R.id.txtMensaje);
        // Desaparece el teclado para ver mejor en la pantalla
        chatView = (TextView) findViewById(R.id.txtTablaMensajes);
        // Tapping the transcript hides the soft keyboard so more of the conversation is visible.
        chatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            }
        });
        // Copia text completo por medio de clipboard
        chatView.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press copies the whole transcript to the clipboard as plain text.
            @Override
            public boolean onLongClick(View view) {
                //Copia datos
                String myclipboard = chatView.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", myclipboard);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copiaText), Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the view's other long-click
                // handling can still run.
                return false;
            }
        });
        //Muestra lo guardado en memoria para que el dialogo sea mas real
        String cUsuario = pref.getString("vConversacion", "");
        // The stored transcript is plain text, because only getText().toString() was saved.
        // Colours, bold names and avatar images from the HTML are therefore lost after a restart.
        cUsuario = cUsuario.replace("\uFFFC ", "");
        chatView.setText(cUsuario);
        // Permite navegar sobre el texto de la caja de texto
        chatView.setMovementMethod(new ScrollingMovementMethod());
        // Moves down 10 pixels at a time while the view reports more content below, then asks for
        // Integer.MAX_VALUE, so the view ends at the bottom of the restored text.
        while (chatView.canScrollVertically(1)) {
            chatView.scrollBy(0, 10);
        }
        chatView.scrollTo(0, Integer.MAX_VALUE);
        //Muestra estado del servicio
        statusLabel = (TextView)findViewById(R.id.lblEstatus);
        // Se activa al hacer click en el boton
        settingsButton = (TextView)findViewById(R.id.btnConfiguracion);
        // Opens the settings screen and raises returningFromSettings. When this activity resumes,
        // onResume resends lastMessage if it is still pending.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returningFromSettings=true;
                Intent intent = new Intent(ServicioInteres.this, GuardarDatos.class);
                startActivity(intent);
            }
        });

        //Vibracion
        vibrateButton = (TextView)findViewById(R.id.btnVibrate);
        vibrateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles vibration: a second tap cancels the pattern started by the first.
                if (vibrating) {
                    vibrating = false;
                    vibrator.cancel();
                }else {
                    vibrating = true;
                    // Desde Android 12 el vibrador se obtiene por medio del VibratorManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android 12 (API 31) the default vibrator comes from
                        // VibratorManager. Earlier versions use the vibrator service directly.
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vibrator = vibratorManager.getDefaultVibrator();
                    } else {
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Generamos un valor aleatorio para el tiempo de espera
                    long vibrateMillis = (long) (new Random().nextDouble() * (10000-1000) + 1000);
                    // The vibration length computed just above falls between 1000 and 10000 ms: a
                    // nextDouble() of 0.5 gives 0.5 × 9000 + 1000 = 5500 ms. The pause here falls
                    // between 0 and 1000 ms, so 0.25 gives 250 ms. Both values are chosen once per
                    // tap.
                    long pauseMillis = (long) (new Random().nextDouble() * 1000);
                    // The pattern is 0 ms of initial delay, then vibrateMillis on and pauseMillis
                    // off. A repeat index of 0 loops from the start until cancel is called.
                    long[] pattern = {0, vibrateMillis, pauseMillis};
                    // Toda vibracion es continua o repetitiva hasta nueva orden
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // API 26 and later take a VibrationEffect waveform. Older versions use the
                        // pattern overload with the same repeat index.
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                    } else {
                        vibrator.vibrate(pattern, 0);
                    }
                }
            }
        });

        //Regalo
        giftButton = (Button)findViewById(R.id.btnGift);
        giftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the one-time gift purchase. handlePurchase later consumes it, grants
                // points and sends the thank-you marker.
                launchPurchase("compra_regalo", "inapp");
            }
        });

        //Compartir
        shareButton = (TextView)findViewById(R.id.btnCompartir);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares a fixed recommendation text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = getResources().getString(R.string.Recomienda);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Borra la conversacion y reinicia leyendo los datos del usuario
        eraseButton = (TextView)findViewById(R.id.btnBorrado);
        // Erasing loads and shows an interstitial, clears the transcript and the input, then sends
        // a greeting chosen from the device language, so the conversation restarts with a fresh
        // reply.
        eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new interstitial load starts on every erase tap. The load is asynchronous, so
                // the ad may appear after the greeting has already been sent.
                InterstitialAd.load(ServicioInteres.this, getResources().getString(R.string.banner_ad_unit_Intersticial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        if (interstitialAd != null) {
                            interstitialAd.setImmersiveMode(true);
                            interstitialAd.show(ServicioInteres.this);
                        }
                    }
                });

                // Stays disabled until the next send from the button enables it again. The cleared
                // transcript is saved only when the greeting's reply arrives and onPostExecute
                // persists the text.
                eraseButton.setEnabled(false);
                chatView.setText("");
                messageInput.setText("");
                // Saludo segun el idioma del dispositivo
                if (Locale.getDefault().getLanguage().equals("en"))
                    lastMessage = "hello";
                else if (Locale.getDefault().getLanguage().equals("es"))
                    lastMessage = "hola";
                else if (Locale.getDefault().getLanguage().equals("it"))
                    lastMessage = "ciao";
                else if (Locale.getDefault().getLanguage().equals("fr"))
                    lastMessage = "salut";
                else if (Locale.getDefault().getLanguage().equals("de"))
                    lastMessage = "hallo";
                else if (Locale.getDefault().getLanguage().equals("ru"))
                    lastMessage = "\u043f\u0440\u0438\u0432\u0435\u0442";
                else if (Locale.getDefault().getLanguage().equals("pt"))
                    lastMessage = "ol\u00e1";
                else if (Locale.getDefault().getLanguage().equals("zh"))
                    lastMessage = "\u4f60\u597d";
                else if (Locale.getDefault().getLanguage().equals("ja"))
                    lastMessage = "\u3053\u3093\u306b\u3061\u306f";
                else if (Locale.getDefault().getLanguage().equals("ar"))
                    lastMessage = "\u0645\u0631\u062d\u0628\u0627";
                else if (Locale.getDefault().getLanguage().equals("hi"))
                    lastMessage = "\u0928\u092e\u0938\u094d\u0924\u0947";
                else if (Locale.getDefault().getLanguage().equals("fa"))
                    lastMessage = "\u0633\u0644\u0627\u0645";
                else if (Locale.getDefault().getLanguage().equals("he"))
                    lastMessage = "\u05e9\u05dc\u05d5\u05dd";
                else if (Locale.getDefault().getLanguage().equals("el"))
                    lastMessage = "\u03b3\u03b5\u03b9\u03ac \u03c3\u03bf\u03c5";
                else if (Locale.getDefault().getLanguage().equals("sv"))
                    lastMessage = "hall\u00e5";
                else if (Locale.getDefault().getLanguage().equals("ro"))
                    lastMessage = "alo";
                else if (Locale.getDefault().getLanguage().equals("tr"))
                    lastMessage = "merhaba";
                else if (Locale.getDefault().getLanguage().equals("nl"))
                    lastMessage = "hallo";
                else if (Locale.getDefault().getLanguage().equals("hr"))
                    lastMessage = "bok";
                else
                    lastMessage = "hello";
                messageInput.setText("");
                // Desabilita botones y muestra el estatus
                sendButton.setEnabled(false);
                SharedPreferences pref;
                pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // Desabilita botones y muestra el estatus
                boolean dialogoLibre = pref.getBoolean("dialogoLibre", false);
                // With dialogoLibre true, the send button stays usable while the greeting is
                // pending, so another message can start a second request before this one returns.
                if (dialogoLibre)
                    sendButton.setEnabled(true);
                // The typing status stays until the task's onPostExecute replaces it with the
                // online status.
                statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                // Manda el mensaje del usuario al servicio
                new SendMessageTask().execute();
                // Resetting the idle count delays any idle question by a full 120 seconds from
                // this greeting.
                idleSeconds = 0;
            }
        });
        // Saludo inicial
        if (getIntent().getStringExtra("vieneNotificar") == null){
            // Only on a normal launch, not one from a notification, a 3000 ms countdown with empty
            // ticks waits three seconds and then sends a greeting as if the user had written it.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    SharedPreferences pref;
                    pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // Clears vPregunto before the greeting goes out. Only a successful
                    // SendMessageTask sets it back to True, so if the greeting call fails, the
                    // idle timer will not ask a follow-up question because of a value left from an
                    // earlier session.
                    pref.edit().putString("vPregunto", "False").apply();
                    // Picks the greeting from the device's two-letter language code; languages not
                    // listed get the English greeting. The same chain appears in the erase
                    // listener, so a new language must be added to both.
                    if (Locale.getDefault().getLanguage().equals("en"))
                        lastMessage = "hello";
                    else if (Locale.getDefault().getLanguage().equals("es"))
                        lastMessage = "hola";
                    else if (Locale.getDefault().getLanguage().equals("it"))
                        lastMessage = "ciao";
                    else if (Locale.getDefault().getLanguage().equals("fr"))
                        lastMessage = "salut";
                    else if (Locale.getDefault().getLanguage().equals("de"))
                        lastMessage = "hallo";
                    else if (Locale.getDefault().getLanguage().equals("ru"))
                        lastMessage = "\u043f\u0440\u0438\u0432\u0435\u0442";
                    else if (Locale.getDefault().getLanguage().equals("pt"))
                        lastMessage = "ol\u00e1";
                    else if (Locale.getDefault().getLanguage().equals("zh"))
                        lastMessage = "\u4f60\u597d";
                    else if (Locale.getDefault().getLanguage().equals("ja"))
                        lastMessage = "\u3053\u3093\u306b\u3061\u306f";
                    else if (Locale.getDefault().getLanguage().equals("ar"))
                        lastMessage = "\u0645\u0631\u062d\u0628\u0627";
                    else if (Locale.getDefault().getLanguage().equals("hi"))
                        lastMessage = "\u0928\u092e\u0938\u094d\u0924\u0947";
                    else if (Locale.getDefault().getLanguage().equals("fa"))
                        lastMessage = "\u0633\u0644\u0627\u0645";
                    else if (Locale.getDefault().getLanguage().equals("he"))
                        lastMessage = "\u05e9\u05dc\u05d5\u05dd";
                    else if (Locale.getDefault().getLanguage().equals("el"))
                        lastMessage = "\u03b3\u03b5\u03b9\u03ac \u03c3\u03bf\u03c5";
                    else if (Locale.getDefault().getLanguage().equals("sv"))
                        lastMessage = "hall\u00e5";
                    else if (Locale.getDefault().getLanguage().equals("ro"))
                        lastMessage = "alo";
                    else if (Locale.getDefault().getLanguage().equals("tr"))
                        lastMessage = "merhaba";
                    else if (Locale.getDefault().getLanguage().equals("nl"))
                        lastMessage = "hallo";
                    else if (Locale.getDefault().getLanguage().equals("hr"))
                        lastMessage = "bok";
                    else
                        lastMessage = "hello";
                    // Desabilita botones y muestra el estatus
                    sendButton.setEnabled(false);
                    // Same send-button rule as every other request: disabled while waiting unless
                    // dialogoLibre is true.
                    boolean dialogoLibre = pref.getBoolean("dialogoLibre", false);
                    if (dialogoLibre)
                        sendButton.setEnabled(true);
                    statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                    // Manda el mensaje al servicio
                    new SendMessageTask().execute();
                    idleSeconds = 0;
                }
            }.start();
        }
        // Si se pasan 2 minutos, y la bandera para tomar la iniciativa la deja en true significa que se quedo callada
        // y dejo la bandera arriba, por lo que puede mandar la pregunta para que continue la platica
        idleTimer = new CountDownTimer(3600000, 1000) {
            // The idle timer runs for 3600000 ms with 1000 ms ticks, so it ticks about once a
            // second for one hour after onCreate and then stops for good. Only onTick does work;
            // onFinish is empty.
            @Override
            public void onTick(long millisUntilFinished) {
                idleSeconds++;
                // Every 120 ticks without a reset, a question is requested only if vPregunto is
                // True. For example, a reply arrives and sets vPregunto to True and idleSeconds to
                // 0. After 120 ticks with no new send, the flag is flipped to False and
                // ReceiveQuestionTask runs. That task never sets vPregunto back to True, so only
                // one idle question follows each reply to a sent message.
                if ((idleSeconds >= 120)) {
                    SharedPreferences pref;
                    pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    if (pref.getString("vPregunto", "").equals("True")) {
                        idleSeconds = 0;
                        // Clearing the flag before the task starts keeps later ticks from firing a
                        // second request while this one, with its five-minute timeout, is still in
                        // flight.
                        pref.edit().putString("vPregunto", "False").apply();
                        sendButton.setEnabled(false);
                        boolean dialogoLibre = pref.getBoolean("dialogoLibre", false);
                        if (dialogoLibre)
                            sendButton.setEnabled(true);
                        statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                        // The question arrives through the same transcript, speech and persistence
                        // steps as a normal reply, in ReceiveQuestionTask.onPostExecute.
                        new ReceiveQuestionTask().execute();
                    }
                    // The count restarts either way, so when vPregunto is not True the check
                    // repeats every 120 ticks.
                    idleSeconds = 0;
                }
            }
            @Override
            public void onFinish() {

            }
        }.start();

        //Audio
        micButton = (TextView)findViewById(R.id.btnMicro);
        micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cleared first, so a cancelled or failed recognition cannot leave an earlier true
                // in place.
                voiceResultReceived=false;
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // Uses the web-search language model with a single result. Request code 1 routes
                // the answer to onActivityResult.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                try {
                    startActivityForResult(intent, 1);
                }
                catch (ActivityNotFoundException a) {
                    // When no activity can handle speech recognition, the microphone button is
                    // disabled and hidden for the rest of this instance's life, and an error toast
                    // is shown.
                    micButton.setEnabled(false);
                    micButton.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorMicro),Toast.LENGTH_SHORT).show();
                    voiceResultReceived=false;
                }
            }
        });

        // Al enviar el mensaje, lo agrega a la conversacion y lo manda al servicio
        sendButton = (Button)findViewById(R.id.btnEnvio);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input that holds only whitespace is not sent; the else branch just clears the
                // box.
                if(!messageInput.getText().toString().trim().equals("")) {
                    //Se necesitan algunos datos de memoria para poner ciertas condiciones
                    SharedPreferences pref;
                    pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // Each sent message adds one point: a stored 9 becomes 10, and the label is
                    // redrawn from the value read back.
                    int mPoints = pref.getInt("vPuntos", 0);
                    mPoints += 1;
                    pref.edit().putInt("vPuntos", mPoints).apply();
                    pointsLabel.setText(getResources().getString(R.string.puntos) + " " + pref.getInt("vPuntos", 0));
                    // Cuenta los mensajes enviados
                    sentCount++;
                    // Plays a short beep on the notification stream at volume 60 of 100. The
                    // generator is released one second later on the UI thread to free the audio
                    // resource.
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
                    toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
                    chatView.postDelayed(toneGen::release, 1000);
                    chatView.scrollTo(0, Integer.MAX_VALUE);
                    // The button is disabled while the reply is pending, then enabled again at
                    // once when dialogoLibre is true.
                    sendButton.setEnabled(false);
                    boolean dialogoLibre = pref.getBoolean("dialogoLibre", false);
                    if (dialogoLibre)
                        sendButton.setEnabled(true);
                    // The trimmed text becomes lastMessage before the box is cleared, because
                    // SendMessageTask reads lastMessage, not the view.
                    lastMessage = messageInput.getText().toString().trim();
                    // The pattern hh.mm.ss aa formats a 12-hour time with an AM/PM marker, such as
                    // 03.07.45 PM, in the default locale.
                    String timeStamp = new SimpleDateFormat("hh.mm.ss aa").format(new java.util.Date());
                    String mensaje;
                    // Without a stored name, the app_user string labels the line. Otherwise the
                    // name's first letter is upper-cased, so a stored "ana" shows as "Ana". The
                    // line is built as HTML and converted with Html.fromHtml, so the colour and
                    // the bold label render as styled text.
                    if (pref.getString("vNombre", "").equals(""))
                        mensaje = "<br/> <font color=#387ECF> <b>" + getResources().getString(R.string.app_user) + " </b>" + lastMessage + "</font><br/> <small>" + timeStamp + "</small> <br/>";
                    else
                        mensaje = "<br/> <font color=#387ECF> <b>" + pref.getString("vNombre", "").substring(0, 1).toUpperCase() + pref.getString("vNombre", "").substring(1) + ": </b>" + lastMessage + "</font><br/> <small>" + timeStamp + "</small> <br/>";
                    chatView.append(Html.fromHtml(mensaje));
                    // El siguiente codigo hace que se haga scroll hasta la parte inferior del digitado
                    chatView.scrollTo(0, Integer.MAX_VALUE);
                    messageInput.setText("");
                    // From the 15th message sent since the screen was created, each send shows the
                    // rating dialog while vCalifica is "0" or empty. Both buttons store "1", which
                    // stops further prompts. Closing the dialog without pressing a button leaves
                    // vCalifica unchanged, so the dialog returns on the next send.
                    if (sentCount>=15) {
                        if ((pref.getString("vCalifica", "").equals("0")) || (pref.getString("vCalifica", "").equals(""))) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServicioInteres.this);
                            alertDialogBuilder.setTitle("Akemi - ChatBot");
                            alertDialogBuilder.setMessage(getResources().getString(R.string.msgCalPreg));
                            alertDialogBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                                    pref.edit().putString("vCalifica", "1").apply();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCalSi), Toast.LENGTH_LONG).show();
                                    // The positive button opens this app's store listing through
                                    // ACTION_VIEW.
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galvarex.akemiFree");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(goToMarket);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                                    pref.edit().putString("vCalifica", "1").apply();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    // The status label shows the typing message until onPostExecute replaces it
                    // with the online status.
                    statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
                    // Manda el mensaje del usuario al servicio
                    new SendMessageTask().execute();
                    //Habilita el borrado
                    eraseButton.setEnabled(true);
                }
                else
                {
                    // Clears input that held only whitespace.
                    messageInput.setText("");
                }
            }
        });
        // Ofrece la suscripcion de Google Play
        if (!pref.getBoolean("suscripcionNovia", false) &&
                (getIntent().getStringExtra("vieneNotificar") == null)) {
            // Offered on every normal launch until suscripcionNovia is stored; launches from a
            // notification skip it. Yes starts the subscription purchase, and handlePurchase
            // records its result.
            AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(this);
            alertDialogBuilder3.setTitle("Akemi - ChatBot");
            alertDialogBuilder3.setMessage(getResources().getString(R.string.msgSuscripcion));
            alertDialogBuilder3.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchPurchase("sus_novia", "subs");
                }
            });
            alertDialogBuilder3.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder3.show();
        }
    }

    @Override
    public void onDestroy() {
        //Si hay mensajes reproduciendose, al salir de la aplicacion se detienen
        if (textToSpeech != null) {
            // Calling stop and then shutdown releases the text-to-speech engine, so any reading
            // still in progress ends with the activity.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Cancelling the idle timer keeps it from starting requests for a destroyed activity.
        idleTimer.cancel();
        // vibrator is non-null whenever vibrating is true, because the vibrate listener sets both
        // together.
        if (vibrating)
            vibrator.cancel();
        // Ends the billing connection opened in onCreate.
        billingClient.endConnection();
        // Guarda memoria de la converzacion
        SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Saves the transcript as plain text; onCreate reads it back from vConversacion on the
        // next launch.
        pref.edit().putString("vConversacion", chatView.getText().toString()).apply();
        super.onDestroy();
    }

    // Quita los emojis de la respuesta para poder leerla en voz alta
    private String stripEmojis()
    {
        // Limpia el chatbot
        speechText = lastReply.replaceAll("\uD83D\uDE01", "");
        // Builds speechText from lastReply by removing a fixed list of sequences, one replaceAll
        // at a time, then stores the result in the static field and returns it. lastReply must be
        // non-null when this runs; both tasks call it right after a successful response sets it.
        // Each entry is an exact literal, including surrogate pairs for characters outside the
        // Basic Multilingual Plane. Text that contains none of them comes back unchanged, so
        // "hola" stays "hola".
        speechText = speechText.replaceAll("\uD83D\uDE02", "");
        speechText = speechText.replaceAll("\uD83D\uDE03", "");
        speechText = speechText.replaceAll("\uD83D\uDE04", "");
        speechText = speechText.replaceAll("\uD83D\uDE05", "");
        speechText = speechText.replaceAll("\uD83D\uDE06", "");
        speechText = speechText.replaceAll("\uD83D\uDE09", "");
        speechText = speechText.replaceAll("\uD83D\uDE0A", "");
        speechText = speechText.replaceAll("\uD83D\uDE0B", "");
        speechText = speechText.replaceAll("\uD83D\uDE0C", "");
        speechText = speechText.replaceAll("\uD83D\uDE0D", "");
        speechText = speechText.replaceAll("\uD83D\uDE0F", "");
        speechText = speechText.replaceAll("\uD83D\uDE12", "");
        speechText = speechText.replaceAll("\uD83D\uDE13", "");
        speechText = speechText.replaceAll("\uD83D\uDE14", "");
        speechText = speechText.replaceAll("\uD83D\uDE16", "");
        speechText = speechText.replaceAll("\uD83D\uDE18", "");
        speechText = speechText.replaceAll("\uD83D\uDE1A", "");
        speechText = speechText.replaceAll("\uD83D\uDE1C", "");
        speechText = speechText.replaceAll("\uD83D\uDE1D", "");
        speechText = speechText.replaceAll("\uD83D\uDE1E", "");
        speechText = speechText.replaceAll("\uD83D\uDE20", "");
        speechText = speechText.replaceAll("\uD83D\uDE21", "");
        speechText = speechText.replaceAll("\uD83D\uDE22", "");
        speechText = speechText.replaceAll("\uD83D\uDE23", "");
        speechText = speechText.replaceAll("\uD83D\uDE24", "");
        speechText = speechText.replaceAll("\uD83D\uDE25", "");
        speechText = speechText.replaceAll("\uD83D\uDE28", "");
        speechText = speechText.replaceAll("\uD83D\uDE29", "");
        speechText = speechText.replaceAll("\uD83D\uDE2A", "");
        speechText = speechText.replaceAll("\uD83D\uDE2B", "");
        speechText = speechText.replaceAll("\uD83D\uDE2D", "");
        speechText = speechText.replaceAll("\uD83D\uDE30", "");
        speechText = speechText.replaceAll("\uD83D\uDE31", "");
        speechText = speechText.replaceAll("\uD83D\uDE32", "");
        speechText = speechText.replaceAll("\uD83D\uDE33", "");
        speechText = speechText.replaceAll("\uD83D\uDE35", "");
        speechText = speechText.replaceAll("\uD83D\uDE37", "");
        speechText = speechText.replaceAll("\uD83D\uDE38", "");
        speechText = speechText.replaceAll("\uD83D\uDE39", "");
        speechText = speechText.replaceAll("\uD83D\uDE3A", "");
        speechText = speechText.replaceAll("\uD83D\uDE3B", "");
        speechText = speechText.replaceAll("\uD83D\uDE3C", "");
        speechText = speechText.replaceAll("\uD83D\uDE3D", "");
        speechText = speechText.replaceAll("\uD83D\uDE3E", "");
        speechText = speechText.replaceAll("\uD83D\uDE3F", "");
        speechText = speechText.replaceAll("\uD83D\uDE40", "");
        speechText = speechText.replaceAll("\uD83D\uDE45", "");
        speechText = speechText.replaceAll("\uD83D\uDE46", "");
        speechText = speechText.replaceAll("\uD83D\uDE47", "");
        speechText = speechText.replaceAll("\uD83D\uDE48", "");
        speechText = speechText.replaceAll("\uD83D\uDE49", "");
        speechText = speechText.replaceAll("\uD83D\uDE4A", "");
        speechText = speechText.replaceAll("\uD83D\uDE4B", "");
        speechText = speechText.replaceAll("\uD83D\uDE4C", "");
        speechText = speechText.replaceAll("\uD83D\uDE4D", "");
        speechText = speechText.replaceAll("\uD83D\uDE4E", "");
        speechText = speechText.replaceAll("\uD83D\uDE4F", "");
        // Single-character entries from the Basic Multilingual Plane start here. Surrounding
        // spaces are kept, so a sequence between two words leaves two spaces behind.
        speechText = speechText.replaceAll("\u2702", "");
        speechText = speechText.replaceAll("\u2705", "");
        speechText = speechText.replaceAll("\u2708", "");
        speechText = speechText.replaceAll("\u2709", "");
        speechText = speechText.replaceAll("\u270A", "");
        speechText = speechText.replaceAll("\u270B", "");
        speechText = speechText.replaceAll("\u270C", "");
        speechText = speechText.replaceAll("\u270F", "");
        speechText = speechText.replaceAll("\u2712", "");
        speechText = speechText.replaceAll("\u2714", "");
        speechText = speechText.replaceAll("\u2716", "");
        speechText = speechText.replaceAll("\u2728", "");
        speechText = speechText.replaceAll("\u2733", "");
        speechText = speechText.replaceAll("\u2734", "");
        speechText = speechText.replaceAll("\u2744", "");
        speechText = speechText.replaceAll("\u2747", "");
        speechText = speechText.replaceAll("\u274C", "");
        speechText = speechText.replaceAll("\u274E", "");
        speechText = speechText.replaceAll("\u2753", "");
        speechText = speechText.replaceAll("\u2754", "");
        speechText = speechText.replaceAll("\u2755", "");
        speechText = speechText.replaceAll("\u2757", "");
        speechText = speechText.replaceAll("\u2764", "");
        speechText = speechText.replaceAll("\u2795", "");
        speechText = speechText.replaceAll("\u2796", "");
        speechText = speechText.replaceAll("\u2797", "");
        speechText = speechText.replaceAll("\u27A1", "");
        speechText = speechText.replaceAll("\u27B0", "");
        speechText = speechText.replaceAll("\uD83D\uDE80", "");
        speechText = speechText.replaceAll("\uD83D\uDE83", "");
        speechText = speechText.replaceAll("\uD83D\uDE84", "");
        speechText = speechText.replaceAll("\uD83D\uDE85", "");
        speechText = speechText.replaceAll("\uD83D\uDE87", "");
        speechText = speechText.replaceAll("\uD83D\uDE89", "");
        speechText = speechText.replaceAll("\uD83D\uDE8C", "");
        speechText = speechText.replaceAll("\uD83D\uDE8F", "");
        speechText = speechText.replaceAll("\uD83D\uDE91", "");
        speechText = speechText.replaceAll("\uD83D\uDE92", "");
        speechText = speechText.replaceAll("\uD83D\uDE93", "");
        speechText = speechText.replaceAll("\uD83D\uDE95", "");
        speechText = speechText.replaceAll("\uD83D\uDE97", "");
        speechText = speechText.replaceAll("\uD83D\uDE99", "");
        speechText = speechText.replaceAll("\uD83D\uDE9A", "");
        speechText = speechText.replaceAll("\uD83D\uDEA2", "");
        speechText = speechText.replaceAll("\uD83D\uDEA4", "");
        speechText = speechText.replaceAll("\uD83D\uDEA5", "");
        speechText = speechText.replaceAll("\uD83D\uDEA7", "");
        speechText = speechText.replaceAll("\uD83D\uDEA8", "");
        speechText = speechText.replaceAll("\uD83D\uDEA9", "");
        speechText = speechText.replaceAll("\uD83D\uDEAA", "");
        speechText = speechText.replaceAll("\uD83D\uDEAB", "");
        speechText = speechText.replaceAll("\uD83D\uDEAC", "");
        speechText = speechText.replaceAll("\uD83D\uDEAD", "");
        speechText = speechText.replaceAll("\uD83D\uDEB2", "");
        speechText = speechText.replaceAll("\uD83D\uDEB6", "");
        speechText = speechText.replaceAll("\uD83D\uDEB9", "");
        speechText = speechText.replaceAll("\uD83D\uDEBA", "");
        speechText = speechText.replaceAll("\uD83D\uDEBB", "");
        speechText = speechText.replaceAll("\uD83D\uDEBC", "");
        speechText = speechText.replaceAll("\uD83D\uDEBD", "");
        speechText = speechText.replaceAll("\uD83D\uDEBE", "");
        speechText = speechText.replaceAll("\uD83D\uDEC0", "");
        speechText = speechText.replaceAll("\u24C2", "");
        speechText = speechText.replaceAll("\uD83C\uDD70", "");
        speechText = speechText.replaceAll("\uD83C\uDD71", "");
        speechText = speechText.replaceAll("\uD83C\uDD7E", "");
        speechText = speechText.replaceAll("\uD83C\uDD7F", "");
        speechText = speechText.replaceAll("\uD83C\uDD8E", "");
        speechText = speechText.replaceAll("\uD83C\uDD91", "");
        speechText = speechText.replaceAll("\uD83C\uDD92", "");
        speechText = speechText.replaceAll("\uD83C\uDD93", "");
        speechText = speechText.replaceAll("\uD83C\uDD94", "");
        speechText = speechText.replaceAll("\uD83C\uDD95", "");
        speechText = speechText.replaceAll("\uD83C\uDD96", "");
        speechText = speechText.replaceAll("\uD83C\uDD97", "");
        speechText = speechText.replaceAll("\uD83C\uDD98", "");
        speechText = speechText.replaceAll("\uD83C\uDD99", "");
        speechText = speechText.replaceAll("\uD83C\uDD9A", "");
        // These entries are two surrogate pairs long and are removed only when both pairs appear
        // together in this order.
        speechText = speechText.replaceAll("\uD83C\uDDE9\uD83C\uDDEA", "");
        speechText = speechText.replaceAll("\uD83C\uDDEC\uD83C\uDDE7", "");
        speechText = speechText.replaceAll("\uD83C\uDDE8\uD83C\uDDF3", "");
        speechText = speechText.replaceAll("\uD83C\uDDEF\uD83C\uDDF5", "");
        speechText = speechText.replaceAll("\uD83C\uDDF0\uD83C\uDDF7", "");
        speechText = speechText.replaceAll("\uD83C\uDDEB\uD83C\uDDF7", "");
        speechText = speechText.replaceAll("\uD83C\uDDEA\uD83C\uDDF8", "");
        speechText = speechText.replaceAll("\uD83C\uDDEE\uD83C\uDDF9", "");
        speechText = speechText.replaceAll("\uD83C\uDDFA\uD83C\uDDF8", "");
        speechText = speechText.replaceAll("\uD83C\uDDF7\uD83C\uDDFA", "");
        speechText = speechText.replaceAll("\uD83C\uDE01", "");
        speechText = speechText.replaceAll("\uD83C\uDE02", "");
        speechText = speechText.replaceAll("\uD83C\uDE1A", "");
        speechText = speechText.replaceAll("\uD83C\uDE2F", "");
        speechText = speechText.replaceAll("\uD83C\uDE32", "");
        speechText = speechText.replaceAll("\uD83C\uDE33", "");
        speechText = speechText.replaceAll("\uD83C\uDE34", "");
        speechText = speechText.replaceAll("\uD83C\uDE35", "");
        speechText = speechText.replaceAll("\uD83C\uDE36", "");
        speechText = speechText.replaceAll("\uD83C\uDE37", "");
        speechText = speechText.replaceAll("\uD83C\uDE38", "");
        speechText = speechText.replaceAll("\uD83C\uDE39", "");
        speechText = speechText.replaceAll("\uD83C\uDE3A", "");
        speechText = speechText.replaceAll("\uD83C\uDE50", "");
        speechText = speechText.replaceAll("\uD83C\uDE51", "");
        speechText = speechText.replaceAll("\u00A9", "");
        speechText = speechText.replaceAll("\u00AE", "");
        speechText = speechText.replaceAll("\u203C", "");
        speechText = speechText.replaceAll("\u2049", "");
        // Each of these entries is a digit or # followed by U+20E3. The pair is removed together,
        // so the leading digit or # is also dropped from the spoken text. A digit that is not
        // followed by U+20E3 is left alone.
        speechText = speechText.replaceAll("8\u20E3", "");
        speechText = speechText.replaceAll("9\u20E3", "");
        speechText = speechText.replaceAll("7\u20E3", "");
        speechText = speechText.replaceAll("6\u20E3", "");
        speechText = speechText.replaceAll("1\u20E3", "");
        speechText = speechText.replaceAll("0\u20E3", "");
        speechText = speechText.replaceAll("2\u20E3", "");
        speechText = speechText.replaceAll("3\u20E3", "");
        speechText = speechText.replaceAll("5\u20E3", "");
        speechText = speechText.replaceAll("4\u20E3", "");
        speechText = speechText.replaceAll("#\u20E3", "");
        speechText = speechText.replaceAll("\u2122", "");
        speechText = speechText.replaceAll("\u2139", "");
        speechText = speechText.replaceAll("\u2194", "");
        speechText = speechText.replaceAll("\u2195", "");
        speechText = speechText.replaceAll("\u2196", "");
        speechText = speechText.replaceAll("\u2197", "");
        speechText = speechText.replaceAll("\u2198", "");
        speechText = speechText.replaceAll("\u2199", "");
        speechText = speechText.replaceAll("\u21A9", "");
        speechText = speechText.replaceAll("\u21AA", "");
        speechText = speechText.replaceAll("\u231A", "");
        speechText = speechText.replaceAll("\u231B", "");
        speechText = speechText.replaceAll("\u23E9", "");
        speechText = speechText.replaceAll("\u23EA", "");
        speechText = speechText.replaceAll("\u23EB", "");
        speechText = speechText.replaceAll("\u23EC", "");
        speechText = speechText.replaceAll("\u23F0", "");
        speechText = speechText.replaceAll("\u23F3", "");
        speechText = speechText.replaceAll("\u25AA", "");
        speechText = speechText.replaceAll("\u25AB", "");
        speechText = speechText.replaceAll("\u25B6", "");
        speechText = speechText.replaceAll("\u25C0", "");
        speechText = speechText.replaceAll("\u25FB", "");
        speechText = speechText.replaceAll("\u25FC", "");
        speechText = speechText.replaceAll("\u25FD", "");
        speechText = speechText.replaceAll("\u25FE", "");
        speechText = speechText.replaceAll("\u2600", "");
        speechText = speechText.replaceAll("\u2601", "");
        speechText = speechText.replaceAll("\u260E", "");
        speechText = speechText.replaceAll("\u2611", "");
        speechText = speechText.replaceAll("\u2614", "");
        speechText = speechText.replaceAll("\u2615", "");
        speechText = speechText.replaceAll("\u261D", "");
        speechText = speechText.replaceAll("\u263A", "");
        speechText = speechText.replaceAll("\u2648", "");
        speechText = speechText.replaceAll("\u2649", "");
        speechText = speechText.replaceAll("\u264A", "");
        speechText = speechText.replaceAll("\u264B", "");
        speechText = speechText.replaceAll("\u264C", "");
        speechText = speechText.replaceAll("\u264D", "");
        speechText = speechText.replaceAll("\u264E", "");
        speechText = speechText.replaceAll("\u264F", "");
        speechText = speechText.replaceAll("\u2650", "");
        speechText = speechText.replaceAll("\u2651", "");
        speechText = speechText.replaceAll("\u2652", "");
        speechText = speechText.replaceAll("\u2653", "");
        speechText = speechText.replaceAll("\u2660", "");
        speechText = speechText.replaceAll("\u2663", "");
        speechText = speechText.replaceAll("\u2665", "");
        speechText = speechText.replaceAll("\u2666", "");
        speechText = speechText.replaceAll("\u2668", "");
        speechText = speechText.replaceAll("\u267B", "");
        speechText = speechText.replaceAll("\u267F", "");
        speechText = speechText.replaceAll("\u2693", "");
        speechText = speechText.replaceAll("\u26A0", "");
        speechText = speechText.replaceAll("\u26A1", "");
        speechText = speechText.replaceAll("\u26AA", "");
        speechText = speechText.replaceAll("\u26AB", "");
        speechText = speechText.replaceAll("\u26BD", "");
        speechText = speechText.replaceAll("\u26BE", "");
        speechText = speechText.replaceAll("\u26C4", "");
        speechText = speechText.replaceAll("\u26C5", "");
        speechText = speechText.replaceAll("\u26CE", "");
        speechText = speechText.replaceAll("\u26D4", "");
        speechText = speechText.replaceAll("\u26EA", "");
        speechText = speechText.replaceAll("\u26F2", "");
        speechText = speechText.replaceAll("\u26F3", "");
        speechText = speechText.replaceAll("\u26F5", "");
        speechText = speechText.replaceAll("\u26FA", "");
        speechText = speechText.replaceAll("\u26FD", "");
        speechText = speechText.replaceAll("\u2934", "");
        speechText = speechText.replaceAll("\u2935", "");
        speechText = speechText.replaceAll("\u2B05", "");
        speechText = speechText.replaceAll("\u2B06", "");
        speechText = speechText.replaceAll("\u2B07", "");
        speechText = speechText.replaceAll("\u2B1B", "");
        speechText = speechText.replaceAll("\u2B1C", "");
        speechText = speechText.replaceAll("\u2B50", "");
        speechText = speechText.replaceAll("\u2B55", "");
        speechText = speechText.replaceAll("\u3030", "");
        speechText = speechText.replaceAll("\u303D", "");
        speechText = speechText.replaceAll("\u3297", "");
        speechText = speechText.replaceAll("\u3299", "");
        speechText = speechText.replaceAll("\uD83C\uDC04", "");
        speechText = speechText.replaceAll("\uD83C\uDCCF", "");
        speechText = speechText.replaceAll("\uD83C\uDF00", "");
        speechText = speechText.replaceAll("\uD83C\uDF01", "");
        speechText = speechText.replaceAll("\uD83C\uDF02", "");
        speechText = speechText.replaceAll("\uD83C\uDF03", "");
        speechText = speechText.replaceAll("\uD83C\uDF04", "");
        speechText = speechText.replaceAll("\uD83C\uDF05", "");
        speechText = speechText.replaceAll("\uD83C\uDF06", "");
        speechText = speechText.replaceAll("\uD83C\uDF07", "");
        speechText = speechText.replaceAll("\uD83C\uDF08", "");
        speechText = speechText.replaceAll("\uD83C\uDF09", "");
        speechText = speechText.replaceAll("\uD83C\uDF0A", "");
        speechText = speechText.replaceAll("\uD83C\uDF0B", "");
        speechText = speechText.replaceAll("\uD83C\uDF0C", "");
        speechText = speechText.replaceAll("\uD83C\uDF0F", "");
        speechText = speechText.replaceAll("\uD83C\uDF11", "");
        speechText = speechText.replaceAll("\uD83C\uDF13", "");
        speechText = speechText.replaceAll("\uD83C\uDF14", "");
        speechText = speechText.replaceAll("\uD83C\uDF15", "");
        speechText = speechText.replaceAll("\uD83C\uDF19", "");
        speechText = speechText.replaceAll("\uD83C\uDF1B", "");
        speechText = speechText.replaceAll("\uD83C\uDF1F", "");
        speechText = speechText.replaceAll("\uD83C\uDF20", "");
        speechText = speechText.replaceAll("\uD83C\uDF30", "");
        speechText = speechText.replaceAll("\uD83C\uDF31", "");
        speechText = speechText.replaceAll("\uD83C\uDF34", "");
        speechText = speechText.replaceAll("\uD83C\uDF35", "");
        speechText = speechText.replaceAll("\uD83C\uDF37", "");
        speechText = speechText.replaceAll("\uD83C\uDF38", "");
        speechText = speechText.replaceAll("\uD83C\uDF39", "");
        speechText = speechText.replaceAll("\uD83C\uDF3A", "");
        speechText = speechText.replaceAll("\uD83C\uDF3B", "");
        speechText = speechText.replaceAll("\uD83C\uDF3C", "");
        speechText = speechText.replaceAll("\uD83C\uDF3D", "");
        speechText = speechText.replaceAll("\uD83C\uDF3E", "");
        speechText = speechText.replaceAll("\uD83C\uDF3F", "");
        speechText = speechText.replaceAll("\uD83C\uDF40", "");
        speechText = speechText.replaceAll("\uD83C\uDF41", "");
        speechText = speechText.replaceAll("\uD83C\uDF42", "");
        speechText = speechText.replaceAll("\uD83C\uDF43", "");
        speechText = speechText.replaceAll("\uD83C\uDF44", "");
        speechText = speechText.replaceAll("\uD83C\uDF45", "");
        speechText = speechText.replaceAll("\uD83C\uDF46", "");
        speechText = speechText.replaceAll("\uD83C\uDF47", "");
        speechText = speechText.replaceAll("\uD83C\uDF48", "");
        speechText = speechText.replaceAll("\uD83C\uDF49", "");
        speechText = speechText.replaceAll("\uD83C\uDF4A", "");
        speechText = speechText.replaceAll("\uD83C\uDF4C", "");
        speechText = speechText.replaceAll("\uD83C\uDF4D", "");
        speechText = speechText.replaceAll("\uD83C\uDF4E", "");
        speechText = speechText.replaceAll("\uD83C\uDF4F", "");
        speechText = speechText.replaceAll("\uD83C\uDF51", "");
        speechText = speechText.replaceAll("\uD83C\uDF52", "");
        speechText = speechText.replaceAll("\uD83C\uDF53", "");
        speechText = speechText.replaceAll("\uD83C\uDF54", "");
        speechText = speechText.replaceAll("\uD83C\uDF55", "");
        speechText = speechText.replaceAll("\uD83C\uDF56", "");
        speechText = speechText.replaceAll("\uD83C\uDF57", "");
        speechText = speechText.replaceAll("\uD83C\uDF58", "");
        speechText = speechText.replaceAll("\uD83C\uDF59", "");
        speechText = speechText.replaceAll("\uD83C\uDF5A", "");
        speechText = speechText.replaceAll("\uD83C\uDF5B", "");
        speechText = speechText.replaceAll("\uD83C\uDF5C", "");
        speechText = speechText.replaceAll("\uD83C\uDF5D", "");
        speechText = speechText.replaceAll("\uD83C\uDF5E", "");
        speechText = speechText.replaceAll("\uD83C\uDF5F", "");
        speechText = speechText.replaceAll("\uD83C\uDF60", "");
        speechText = speechText.replaceAll("\uD83C\uDF61", "");
        speechText = speechText.replaceAll("\uD83C\uDF62", "");
        speechText = speechText.replaceAll("\uD83C\uDF63", "");
        speechText = speechText.replaceAll("\uD83C\uDF64", "");
        speechText = speechText.replaceAll("\uD83C\uDF65", "");
        speechText = speechText.replaceAll("\uD83C\uDF66", "");
        speechText = speechText.replaceAll("\uD83C\uDF67", "");
        speechText = speechText.replaceAll("\uD83C\uDF68", "");
        speechText = speechText.replaceAll("\uD83C\uDF69", "");
        speechText = speechText.replaceAll("\uD83C\uDF6A", "");
        speechText = speechText.replaceAll("\uD83C\uDF6B", "");
        speechText = speechText.replaceAll("\uD83C\uDF6C", "");
        speechText = speechText.replaceAll("\uD83C\uDF6D", "");
        speechText = speechText.replaceAll("\uD83C\uDF6E", "");
        speechText = speechText.replaceAll("\uD83C\uDF6F", "");
        speechText = speechText.replaceAll("\uD83C\uDF70", "");
        speechText = speechText.replaceAll("\uD83C\uDF71", "");
        speechText = speechText.replaceAll("\uD83C\uDF72", "");
        speechText = speechText.replaceAll("\uD83C\uDF73", "");
        speechText = speechText.replaceAll("\uD83C\uDF74", "");
        speechText = speechText.replaceAll("\uD83C\uDF75", "");
        speechText = speechText.replaceAll("\uD83C\uDF76", "");
        speechText = speechText.replaceAll("\uD83C\uDF77", "");
        speechText = speechText.replaceAll("\uD83C\uDF78", "");
        speechText = speechText.replaceAll("\uD83C\uDF79", "");
        speechText = speechText.replaceAll("\uD83C\uDF7A", "");
        speechText = speechText.replaceAll("\uD83C\uDF7B", "");
        speechText = speechText.replaceAll("\uD83C\uDF80", "");
        speechText = speechText.replaceAll("\uD83C\uDF81", "");
        speechText = speechText.replaceAll("\uD83C\uDF82", "");
        speechText = speechText.replaceAll("\uD83C\uDF83", "");
        speechText = speechText.replaceAll("\uD83C\uDF84", "");
        speechText = speechText.replaceAll("\uD83C\uDF85", "");
        speechText = speechText.replaceAll("\uD83C\uDF86", "");
        speechText = speechText.replaceAll("\uD83C\uDF87", "");
        speechText = speechText.replaceAll("\uD83C\uDF88", "");
        speechText = speechText.replaceAll("\uD83C\uDF89", "");
        speechText = speechText.replaceAll("\uD83C\uDF8A", "");
        speechText = speechText.replaceAll("\uD83C\uDF8B", "");
        speechText = speechText.replaceAll("\uD83C\uDF8C", "");
        speechText = speechText.replaceAll("\uD83C\uDF8D", "");
        speechText = speechText.replaceAll("\uD83C\uDF8E", "");
        speechText = speechText.replaceAll("\uD83C\uDF8F", "");
        speechText = speechText.replaceAll("\uD83C\uDF90", "");
        speechText = speechText.replaceAll("\uD83C\uDF91", "");
        speechText = speechText.replaceAll("\uD83C\uDF92", "");
        speechText = speechText.replaceAll("\uD83C\uDF93", "");
        speechText = speechText.replaceAll("\uD83C\uDFA0", "");
        speechText = speechText.replaceAll("\uD83C\uDFA1", "");
        speechText = speechText.replaceAll("\uD83C\uDFA2", "");
        speechText = speechText.replaceAll("\uD83C\uDFA3", "");
        speechText = speechText.replaceAll("\uD83C\uDFA4", "");
        speechText = speechText.replaceAll("\uD83C\uDFA5", "");
        speechText = speechText.replaceAll("\uD83C\uDFA6", "");
        speechText = speechText.replaceAll("\uD83C\uDFA7", "");
        speechText = speechText.replaceAll("\uD83C\uDFA8", "");
        speechText = speechText.replaceAll("\uD83C\uDFA9", "");
        speechText = speechText.replaceAll("\uD83C\uDFAA", "");
        speechText = speechText.replaceAll("\uD83C\uDFAB", "");
        speechText = speechText.replaceAll("\uD83C\uDFAC", "");
        speechText = speechText.replaceAll("\uD83C\uDFAD", "");
        speechText = speechText.replaceAll("\uD83C\uDFAE", "");
        speechText = speechText.replaceAll("\uD83C\uDFAF", "");
        speechText = speechText.replaceAll("\uD83C\uDFB0", "");
        speechText = speechText.replaceAll("\uD83C\uDFB1", "");
        speechText = speechText.replaceAll("\uD83C\uDFB2", "");
        speechText = speechText.replaceAll("\uD83C\uDFB3", "");
        speechText = speechText.replaceAll("\uD83C\uDFB4", "");
        speechText = speechText.replaceAll("\uD83C\uDFB5", "");
        speechText = speechText.replaceAll("\uD83C\uDFB6", "");
        speechText = speechText.replaceAll("\uD83C\uDFB7", "");
        speechText = speechText.replaceAll("\uD83C\uDFB8", "");
        speechText = speechText.replaceAll("\uD83C\uDFB9", "");
        speechText = speechText.replaceAll("\uD83C\uDFBA", "");
        speechText = speechText.replaceAll("\uD83C\uDFBB", "");
        speechText = speechText.replaceAll("\uD83C\uDFBC", "");
        speechText = speechText.replaceAll("\uD83C\uDFBD", "");
        speechText = speechText.replaceAll("\uD83C\uDFBE", "");
        speechText = speechText.replaceAll("\uD83C\uDFBF", "");
        speechText = speechText.replaceAll("\uD83C\uDFC0", "");
        speechText = speechText.replaceAll("\uD83C\uDFC1", "");
        speechText = speechText.replaceAll("\uD83C\uDFC2", "");
        speechText = speechText.replaceAll("\uD83C\uDFC3", "");
        speechText = speechText.replaceAll("\uD83C\uDFC4", "");
        speechText = speechText.replaceAll("\uD83C\uDFC6", "");
        speechText = speechText.replaceAll("\uD83C\uDFC8", "");
        speechText = speechText.replaceAll("\uD83C\uDFCA", "");
        speechText = speechText.replaceAll("\uD83C\uDFE0", "");
        speechText = speechText.replaceAll("\uD83C\uDFE1", "");
        speechText = speechText.replaceAll("\uD83C\uDFE2", "");
        speechText = speechText.replaceAll("\uD83C\uDFE3", "");
        speechText = speechText.replaceAll("\uD83C\uDFE5", "");
        speechText = speechText.replaceAll("\uD83C\uDFE6", "");
        speechText = speechText.replaceAll("\uD83C\uDFE7", "");
        speechText = speechText.replaceAll("\uD83C\uDFE8", "");
        speechText = speechText.replaceAll("\uD83C\uDFE9", "");
        speechText = speechText.replaceAll("\uD83C\uDFEA", "");
        speechText = speechText.replaceAll("\uD83C\uDFEB", "");
        speechText = speechText.replaceAll("\uD83C\uDFEC", "");
        speechText = speechText.replaceAll("\uD83C\uDFED", "");
        speechText = speechText.replaceAll("\uD83C\uDFEE", "");
        speechText = speechText.replaceAll("\uD83C\uDFEF", "");
        speechText = speechText.replaceAll("\uD83C\uDFF0", "");
        speechText = speechText.replaceAll("\uD83D\uDC0C", "");
        speechText = speechText.replaceAll("\uD83D\uDC0D", "");
        speechText = speechText.replaceAll("\uD83D\uDC0E", "");
        speechText = speechText.replaceAll("\uD83D\uDC11", "");
        speechText = speechText.replaceAll("\uD83D\uDC12", "");
        speechText = speechText.replaceAll("\uD83D\uDC14", "");
        speechText = speechText.replaceAll("\uD83D\uDC17", "");
        speechText = speechText.replaceAll("\uD83D\uDC18", "");
        speechText = speechText.replaceAll("\uD83D\uDC19", "");
        speechText = speechText.replaceAll("\uD83D\uDC1A", "");
        speechText = speechText.replaceAll("\uD83D\uDC1B", "");
        speechText = speechText.replaceAll("\uD83D\uDC1C", "");
        speechText = speechText.replaceAll("\uD83D\uDC1D", "");
        speechText = speechText.replaceAll("\uD83D\uDC1E", "");
        speechText = speechText.replaceAll("\uD83D\uDC1F", "");
        speechText = speechText.replaceAll("\uD83D\uDC20", "");
        speechText = speechText.replaceAll("\uD83D\uDC21", "");
        speechText = speechText.replaceAll("\uD83D\uDC22", "");
        speechText = speechText.replaceAll("\uD83D\uDC23", "");
        speechText = speechText.replaceAll("\uD83D\uDC24", "");
        speechText = speechText.replaceAll("\uD83D\uDC25", "");
        speechText = speechText.replaceAll("\uD83D\uDC26", "");
        speechText = speechText.replaceAll("\uD83D\uDC27", "");
        speechText = speechText.replaceAll("\uD83D\uDC28", "");
        speechText = speechText.replaceAll("\uD83D\uDC29", "");
        speechText = speechText.replaceAll("\uD83D\uDC2B", "");
        speechText = speechText.replaceAll("\uD83D\uDC2C", "");
        speechText = speechText.replaceAll("\uD83D\uDC2D", "");
        speechText = speechText.replaceAll("\uD83D\uDC2E", "");
        speechText = speechText.replaceAll("\uD83D\uDC2F", "");
        speechText = speechText.replaceAll("\uD83D\uDC30", "");
        speechText = speechText.replaceAll("\uD83D\uDC31", "");
        speechText = speechText.replaceAll("\uD83D\uDC32", "");
        speechText = speechText.replaceAll("\uD83D\uDC33", "");
        speechText = speechText.replaceAll("\uD83D\uDC34", "");
        speechText = speechText.replaceAll("\uD83D\uDC35", "");
        speechText = speechText.replaceAll("\uD83D\uDC36", "");
        speechText = speechText.replaceAll("\uD83D\uDC37", "");
        speechText = speechText.replaceAll("\uD83D\uDC38", "");
        speechText = speechText.replaceAll("\uD83D\uDC39", "");
        speechText = speechText.replaceAll("\uD83D\uDC3A", "");
        speechText = speechText.replaceAll("\uD83D\uDC3B", "");
        speechText = speechText.replaceAll("\uD83D\uDC3C", "");
        speechText = speechText.replaceAll("\uD83D\uDC3D", "");
        speechText = speechText.replaceAll("\uD83D\uDC3E", "");
        speechText = speechText.replaceAll("\uD83D\uDC40", "");
        speechText = speechText.replaceAll("\uD83D\uDC42", "");
        speechText = speechText.replaceAll("\uD83D\uDC43", "");
        speechText = speechText.replaceAll("\uD83D\uDC44", "");
        speechText = speechText.replaceAll("\uD83D\uDC45", "");
        speechText = speechText.replaceAll("\uD83D\uDC46", "");
        speechText = speechText.replaceAll("\uD83D\uDC47", "");
        speechText = speechText.replaceAll("\uD83D\uDC48", "");
        speechText = speechText.replaceAll("\uD83D\uDC49", "");
        speechText = speechText.replaceAll("\uD83D\uDC4A", "");
        speechText = speechText.replaceAll("\uD83D\uDC4B", "");
        speechText = speechText.replaceAll("\uD83D\uDC4C", "");
        speechText = speechText.replaceAll("\uD83D\uDC4D", "");
        speechText = speechText.replaceAll("\uD83D\uDC4E", "");
        speechText = speechText.replaceAll("\uD83D\uDC4F", "");
        speechText = speechText.replaceAll("\uD83D\uDC50", "");
        speechText = speechText.replaceAll("\uD83D\uDC51", "");
        speechText = speechText.replaceAll("\uD83D\uDC52", "");
        speechText = speechText.replaceAll("\uD83D\uDC53", "");
        speechText = speechText.replaceAll("\uD83D\uDC54", "");
        speechText = speechText.replaceAll("\uD83D\uDC55", "");
        speechText = speechText.replaceAll("\uD83D\uDC56", "");
        speechText = speechText.replaceAll("\uD83D\uDC57", "");
        speechText = speechText.replaceAll("\uD83D\uDC58", "");
        speechText = speechText.replaceAll("\uD83D\uDC59", "");
        speechText = speechText.replaceAll("\uD83D\uDC5A", "");
        speechText = speechText.replaceAll("\uD83D\uDC5B", "");
        speechText = speechText.replaceAll("\uD83D\uDC5C", "");
        speechText = speechText.replaceAll("\uD83D\uDC5D", "");
        speechText = speechText.replaceAll("\uD83D\uDC5E", "");
        speechText = speechText.replaceAll("\uD83D\uDC5F", "");
        speechText = speechText.replaceAll("\uD83D\uDC60", "");
        speechText = speechText.replaceAll("\uD83D\uDC61", "");
        speechText = speechText.replaceAll("\uD83D\uDC62", "");
        speechText = speechText.replaceAll("\uD83D\uDC63", "");
        speechText = speechText.replaceAll("\uD83D\uDC64", "");
        speechText = speechText.replaceAll("\uD83D\uDC66", "");
        speechText = speechText.replaceAll("\uD83D\uDC67", "");
        speechText = speechText.replaceAll("\uD83D\uDC68", "");
        speechText = speechText.replaceAll("\uD83D\uDC69", "");
        speechText = speechText.replaceAll("\uD83D\uDC6A", "");
        speechText = speechText.replaceAll("\uD83D\uDC6B", "");
        speechText = speechText.replaceAll("\uD83D\uDC6E", "");
        speechText = speechText.replaceAll("\uD83D\uDC6F", "");
        speechText = speechText.replaceAll("\uD83D\uDC70", "");
        speechText = speechText.replaceAll("\uD83D\uDC71", "");
        speechText = speechText.replaceAll("\uD83D\uDC72", "");
        speechText = speechText.replaceAll("\uD83D\uDC73", "");
        speechText = speechText.replaceAll("\uD83D\uDC74", "");
        speechText = speechText.replaceAll("\uD83D\uDC75", "");
        speechText = speechText.replaceAll("\uD83D\uDC76", "");
        speechText = speechText.replaceAll("\uD83D\uDC77", "");
        speechText = speechText.replaceAll("\uD83D\uDC78", "");
        speechText = speechText.replaceAll("\uD83D\uDC79", "");
        speechText = speechText.replaceAll("\uD83D\uDC7A", "");
        speechText = speechText.replaceAll("\uD83D\uDC7B", "");
        speechText = speechText.replaceAll("\uD83D\uDC7C", "");
        speechText = speechText.replaceAll("\uD83D\uDC7D", "");
        speechText = speechText.replaceAll("\uD83D\uDC7E", "");
        speechText = speechText.replaceAll("\uD83D\uDC7F", "");
        speechText = speechText.replaceAll("\uD83D\uDC80", "");
        speechText = speechText.replaceAll("\uD83D\uDC81", "");
        speechText = speechText.replaceAll("\uD83D\uDC82", "");
        speechText = speechText.replaceAll("\uD83D\uDC83", "");
        speechText = speechText.replaceAll("\uD83D\uDC84", "");
        speechText = speechText.replaceAll("\uD83D\uDC85", "");
        speechText = speechText.replaceAll("\uD83D\uDC86", "");
        speechText = speechText.replaceAll("\uD83D\uDC87", "");
        speechText = speechText.replaceAll("\uD83D\uDC88", "");
        speechText = speechText.replaceAll("\uD83D\uDC89", "");
        speechText = speechText.replaceAll("\uD83D\uDC8A", "");
        speechText = speechText.replaceAll("\uD83D\uDC8B", "");
        speechText = speechText.replaceAll("\uD83D\uDC8C", "");
        speechText = speechText.replaceAll("\uD83D\uDC8D", "");
        speechText = speechText.replaceAll("\uD83D\uDC8E", "");
        speechText = speechText.replaceAll("\uD83D\uDC8F", "");
        speechText = speechText.replaceAll("\uD83D\uDC90", "");
        speechText = speechText.replaceAll("\uD83D\uDC91", "");
        speechText = speechText.replaceAll("\uD83D\uDC92", "");
        speechText = speechText.replaceAll("\uD83D\uDC93", "");
        speechText = speechText.replaceAll("\uD83D\uDC94", "");
        speechText = speechText.replaceAll("\uD83D\uDC95", "");
        speechText = speechText.replaceAll("\uD83D\uDC96", "");
        speechText = speechText.replaceAll("\uD83D\uDC97", "");
        speechText = speechText.replaceAll("\uD83D\uDC98", "");
        speechText = speechText.replaceAll("\uD83D\uDC99", "");
        speechText = speechText.replaceAll("\uD83D\uDC9A", "");
        speechText = speechText.replaceAll("\uD83D\uDC9B", "");
        speechText = speechText.replaceAll("\uD83D\uDC9C", "");
        speechText = speechText.replaceAll("\uD83D\uDC9D", "");
        speechText = speechText.replaceAll("\uD83D\uDC9E", "");
        speechText = speechText.replaceAll("\uD83D\uDC9F", "");
        speechText = speechText.replaceAll("\uD83D\uDCA0", "");
        speechText = speechText.replaceAll("\uD83D\uDCA1", "");
        speechText = speechText.replaceAll("\uD83D\uDCA2", "");
        speechText = speechText.replaceAll("\uD83D\uDCA3", "");
        speechText = speechText.replaceAll("\uD83D\uDCA4", "");
        speechText = speechText.replaceAll("\uD83D\uDCA5", "");
        speechText = speechText.replaceAll("\uD83D\uDCA6", "");
        speechText = speechText.replaceAll("\uD83D\uDCA7", "");
        speechText = speechText.replaceAll("\uD83D\uDCA8", "");
        speechText = speechText.replaceAll("\uD83D\uDCA9", "");
        speechText = speechText.replaceAll("\uD83D\uDCAA", "");
        speechText = speechText.replaceAll("\uD83D\uDCAB", "");
        speechText = speechText.replaceAll("\uD83D\uDCAC", "");
        speechText = speechText.replaceAll("\uD83D\uDCAE", "");
        speechText = speechText.replaceAll("\uD83D\uDCAF", "");
        speechText = speechText.replaceAll("\uD83D\uDCB0", "");
        speechText = speechText.replaceAll("\uD83D\uDCB1", "");
        speechText = speechText.replaceAll("\uD83D\uDCB2", "");
        speechText = speechText.replaceAll("\uD83D\uDCB3", "");
        speechText = speechText.replaceAll("\uD83D\uDCB4", "");
        speechText = speechText.replaceAll("\uD83D\uDCB5", "");
        speechText = speechText.replaceAll("\uD83D\uDCB8", "");
        speechText = speechText.replaceAll("\uD83D\uDCB9", "");
        speechText = speechText.replaceAll("\uD83D\uDCBA", "");
        speechText = speechText.replaceAll("\uD83D\uDCBB", "");
        speechText = speechText.replaceAll("\uD83D\uDCBC", "");
        speechText = speechText.replaceAll("\uD83D\uDCBD", "");
        speechText = speechText.replaceAll("\uD83D\uDCBE", "");
        speechText = speechText.replaceAll("\uD83D\uDCBF", "");
        speechText = speechText.replaceAll("\uD83D\uDCC0", "");
        speechText = speechText.replaceAll("\uD83D\uDCC1", "");
        speechText = speechText.replaceAll("\uD83D\uDCC2", "");
        speechText = speechText.replaceAll("\uD83D\uDCC3", "");
        speechText = speechText.replaceAll("\uD83D\uDCC4", "");
        speechText = speechText.replaceAll("\uD83D\uDCC5", "");
        speechText = speechText.replaceAll("\uD83D\uDCC6", "");
        speechText = speechText.replaceAll("\uD83D\uDCC7", "");
        speechText = speechText.replaceAll("\uD83D\uDCC8", "");
        speechText = speechText.replaceAll("\uD83D\uDCC9", "");
        speechText = speechText.replaceAll("\uD83D\uDCCA", "");
        speechText = speechText.replaceAll("\uD83D\uDCCB", "");
        speechText = speechText.replaceAll("\uD83D\uDCCC", "");
        speechText = speechText.replaceAll("\uD83D\uDCCD", "");
        speechText = speechText.replaceAll("\uD83D\uDCCE", "");
        speechText = speechText.replaceAll("\uD83D\uDCCF", "");
        speechText = speechText.replaceAll("\uD83D\uDCD0", "");
        speechText = speechText.replaceAll("\uD83D\uDCD1", "");
        speechText = speechText.replaceAll("\uD83D\uDCD2", "");
        speechText = speechText.replaceAll("\uD83D\uDCD3", "");
        speechText = speechText.replaceAll("\uD83D\uDCD4", "");
        speechText = speechText.replaceAll("\uD83D\uDCD5", "");
        speechText = speechText.replaceAll("\uD83D\uDCD6", "");
        speechText = speechText.replaceAll("\uD83D\uDCD7", "");
        speechText = speechText.replaceAll("\uD83D\uDCD8", "");
        speechText = speechText.replaceAll("\uD83D\uDCD9", "");
        speechText = speechText.replaceAll("\uD83D\uDCDA", "");
        speechText = speechText.replaceAll("\uD83D\uDCDB", "");
        speechText = speechText.replaceAll("\uD83D\uDCDC", "");
        speechText = speechText.replaceAll("\uD83D\uDCDD", "");
        speechText = speechText.replaceAll("\uD83D\uDCDE", "");
        speechText = speechText.replaceAll("\uD83D\uDCDF", "");
        speechText = speechText.replaceAll("\uD83D\uDCE0", "");
        speechText = speechText.replaceAll("\uD83D\uDCE1", "");
        speechText = speechText.replaceAll("\uD83D\uDCE2", "");
        speechText = speechText.replaceAll("\uD83D\uDCE3", "");
        speechText = speechText.replaceAll("\uD83D\uDCE4", "");
        speechText = speechText.replaceAll("\uD83D\uDCE5", "");
        speechText = speechText.replaceAll("\uD83D\uDCE6", "");
        speechText = speechText.replaceAll("\uD83D\uDCE7", "");
        speechText = speechText.replaceAll("\uD83D\uDCE8", "");
        speechText = speechText.replaceAll("\uD83D\uDCE9", "");
        speechText = speechText.replaceAll("\uD83D\uDCEA", "");
        speechText = speechText.replaceAll("\uD83D\uDCEB", "");
        speechText = speechText.replaceAll("\uD83D\uDCEE", "");
        speechText = speechText.replaceAll("\uD83D\uDCF0", "");
        speechText = speechText.replaceAll("\uD83D\uDCF1", "");
        speechText = speechText.replaceAll("\uD83D\uDCF2", "");
        speechText = speechText.replaceAll("\uD83D\uDCF3", "");
        speechText = speechText.replaceAll("\uD83D\uDCF4", "");
        speechText = speechText.replaceAll("\uD83D\uDCF6", "");
        speechText = speechText.replaceAll("\uD83D\uDCF7", "");
        speechText = speechText.replaceAll("\uD83D\uDCF9", "");
        speechText = speechText.replaceAll("\uD83D\uDCFA", "");
        speechText = speechText.replaceAll("\uD83D\uDCFB", "");
        speechText = speechText.replaceAll("\uD83D\uDCFC", "");
        speechText = speechText.replaceAll("\uD83D\uDD03", "");
        speechText = speechText.replaceAll("\uD83D\uDD0A", "");
        speechText = speechText.replaceAll("\uD83D\uDD0B", "");
        speechText = speechText.replaceAll("\uD83D\uDD0C", "");
        speechText = speechText.replaceAll("\uD83D\uDD0D", "");
        speechText = speechText.replaceAll("\uD83D\uDD0E", "");
        speechText = speechText.replaceAll("\uD83D\uDD0F", "");
        speechText = speechText.replaceAll("\uD83D\uDD10", "");
        speechText = speechText.replaceAll("\uD83D\uDD11", "");
        speechText = speechText.replaceAll("\uD83D\uDD12", "");
        speechText = speechText.replaceAll("\uD83D\uDD13", "");
        speechText = speechText.replaceAll("\uD83D\uDD14", "");
        speechText = speechText.replaceAll("\uD83D\uDD16", "");
        speechText = speechText.replaceAll("\uD83D\uDD17", "");
        speechText = speechText.replaceAll("\uD83D\uDD18", "");
        speechText = speechText.replaceAll("\uD83D\uDD19", "");
        speechText = speechText.replaceAll("\uD83D\uDD1A", "");
        speechText = speechText.replaceAll("\uD83D\uDD1B", "");
        speechText = speechText.replaceAll("\uD83D\uDD1C", "");
        speechText = speechText.replaceAll("\uD83D\uDD1D", "");
        speechText = speechText.replaceAll("\uD83D\uDD1E", "");
        speechText = speechText.replaceAll("\uD83D\uDD1F", "");
        speechText = speechText.replaceAll("\uD83D\uDD20", "");
        speechText = speechText.replaceAll("\uD83D\uDD21", "");
        speechText = speechText.replaceAll("\uD83D\uDD22", "");
        speechText = speechText.replaceAll("\uD83D\uDD23", "");
        speechText = speechText.replaceAll("\uD83D\uDD24", "");
        speechText = speechText.replaceAll("\uD83D\uDD25", "");
        speechText = speechText.replaceAll("\uD83D\uDD26", "");
        speechText = speechText.replaceAll("\uD83D\uDD27", "");
        speechText = speechText.replaceAll("\uD83D\uDD28", "");
        speechText = speechText.replaceAll("\uD83D\uDD29", "");
        speechText = speechText.replaceAll("\uD83D\uDD2A", "");
        speechText = speechText.replaceAll("\uD83D\uDD2B", "");
        speechText = speechText.replaceAll("\uD83D\uDD2E", "");
        speechText = speechText.replaceAll("\uD83D\uDD2F", "");
        speechText = speechText.replaceAll("\uD83D\uDD30", "");
        speechText = speechText.replaceAll("\uD83D\uDD31", "");
        speechText = speechText.replaceAll("\uD83D\uDD32", "");
        speechText = speechText.replaceAll("\uD83D\uDD33", "");
        speechText = speechText.replaceAll("\uD83D\uDD34", "");
        speechText = speechText.replaceAll("\uD83D\uDD35", "");
        speechText = speechText.replaceAll("\uD83D\uDD36", "");
        speechText = speechText.replaceAll("\uD83D\uDD37", "");
        speechText = speechText.replaceAll("\uD83D\uDD38", "");
        speechText = speechText.replaceAll("\uD83D\uDD39", "");
        speechText = speechText.replaceAll("\uD83D\uDD3A", "");
        speechText = speechText.replaceAll("\uD83D\uDD3B", "");
        speechText = speechText.replaceAll("\uD83D\uDD3C", "");
        speechText = speechText.replaceAll("\uD83D\uDD3D", "");
        speechText = speechText.replaceAll("\uD83D\uDD50", "");
        speechText = speechText.replaceAll("\uD83D\uDD51", "");
        speechText = speechText.replaceAll("\uD83D\uDD52", "");
        speechText = speechText.replaceAll("\uD83D\uDD53", "");
        speechText = speechText.replaceAll("\uD83D\uDD54", "");
        speechText = speechText.replaceAll("\uD83D\uDD55", "");
        speechText = speechText.replaceAll("\uD83D\uDD56", "");
        speechText = speechText.replaceAll("\uD83D\uDD57", "");
        speechText = speechText.replaceAll("\uD83D\uDD58", "");
        speechText = speechText.replaceAll("\uD83D\uDD59", "");
        speechText = speechText.replaceAll("\uD83D\uDD5A", "");
        speechText = speechText.replaceAll("\uD83D\uDD5B", "");
        speechText = speechText.replaceAll("\uD83D\uDDFB", "");
        speechText = speechText.replaceAll("\uD83D\uDDFC", "");
        speechText = speechText.replaceAll("\uD83D\uDDFD", "");
        speechText = speechText.replaceAll("\uD83D\uDDFE", "");
        speechText = speechText.replaceAll("\uD83D\uDDFF", "");
        // The entries below repeat the same pattern for more characters. Adding a sequence means
        // adding another replaceAll line, since each call removes every occurrence of its own
        // literal only.
        speechText = speechText.replaceAll("\uD83D\uDE00", "");
        speechText = speechText.replaceAll("\uD83D\uDE07", "");
        speechText = speechText.replaceAll("\uD83D\uDE08", "");
        speechText = speechText.replaceAll("\uD83D\uDE0E", "");
        speechText = speechText.replaceAll("\uD83D\uDE10", "");
        speechText = speechText.replaceAll("\uD83D\uDE11", "");
        speechText = speechText.replaceAll("\uD83D\uDE15", "");
        speechText = speechText.replaceAll("\uD83D\uDE17", "");
        speechText = speechText.replaceAll("\uD83D\uDE19", "");
        speechText = speechText.replaceAll("\uD83D\uDE1B", "");
        speechText = speechText.replaceAll("\uD83D\uDE1F", "");
        speechText = speechText.replaceAll("\uD83D\uDE26", "");
        speechText = speechText.replaceAll("\uD83D\uDE27", "");
        speechText = speechText.replaceAll("\uD83D\uDE2C", "");
        speechText = speechText.replaceAll("\uD83D\uDE2E", "");
        speechText = speechText.replaceAll("\uD83D\uDE2F", "");
        speechText = speechText.replaceAll("\uD83D\uDE34", "");
        speechText = speechText.replaceAll("\uD83D\uDE36", "");
        speechText = speechText.replaceAll("\uD83D\uDE81", "");
        speechText = speechText.replaceAll("\uD83D\uDE82", "");
        speechText = speechText.replaceAll("\uD83D\uDE86", "");
        speechText = speechText.replaceAll("\uD83D\uDE88", "");
        speechText = speechText.replaceAll("\uD83D\uDE8A", "");
        speechText = speechText.replaceAll("\uD83D\uDE8D", "");
        speechText = speechText.replaceAll("\uD83D\uDE8E", "");
        speechText = speechText.replaceAll("\uD83D\uDE90", "");
        speechText = speechText.replaceAll("\uD83D\uDE94", "");
        speechText = speechText.replaceAll("\uD83D\uDE96", "");
        speechText = speechText.replaceAll("\uD83D\uDE98", "");
        speechText = speechText.replaceAll("\uD83D\uDE9B", "");
        speechText = speechText.replaceAll("\uD83D\uDE9C", "");
        speechText = speechText.replaceAll("\uD83D\uDE9D", "");
        speechText = speechText.replaceAll("\uD83D\uDE9E", "");
        speechText = speechText.replaceAll("\uD83D\uDE9F", "");
        speechText = speechText.replaceAll("\uD83D\uDEA0", "");
        speechText = speechText.replaceAll("\uD83D\uDEA1", "");
        speechText = speechText.replaceAll("\uD83D\uDEA3", "");
        speechText = speechText.replaceAll("\uD83D\uDEA6", "");
        speechText = speechText.replaceAll("\uD83D\uDEAE", "");
        speechText = speechText.replaceAll("\uD83D\uDEAF", "");
        speechText = speechText.replaceAll("\uD83D\uDEB0", "");
        speechText = speechText.replaceAll("\uD83D\uDEB1", "");
        speechText = speechText.replaceAll("\uD83D\uDEB3", "");
        speechText = speechText.replaceAll("\uD83D\uDEB4", "");
        speechText = speechText.replaceAll("\uD83D\uDEB5", "");
        speechText = speechText.replaceAll("\uD83D\uDEB7", "");
        speechText = speechText.replaceAll("\uD83D\uDEB8", "");
        speechText = speechText.replaceAll("\uD83D\uDEBF", "");
        speechText = speechText.replaceAll("\uD83D\uDEC1", "");
        speechText = speechText.replaceAll("\uD83D\uDEC2", "");
        speechText = speechText.replaceAll("\uD83D\uDEC3", "");
        speechText = speechText.replaceAll("\uD83D\uDEC4", "");
        speechText = speechText.replaceAll("\uD83D\uDEC5", "");
        speechText = speechText.replaceAll("\uD83C\uDF0D", "");
        speechText = speechText.replaceAll("\uD83C\uDF0E", "");
        speechText = speechText.replaceAll("\uD83C\uDF10", "");
        speechText = speechText.replaceAll("\uD83C\uDF12", "");
        speechText = speechText.replaceAll("\uD83C\uDF16", "");
        speechText = speechText.replaceAll("\uD83C\uDF17", "");
        speechText = speechText.replaceAll("\uD83C\uDF18", "");
        speechText = speechText.replaceAll("\uD83C\uDF1A", "");
        speechText = speechText.replaceAll("\uD83C\uDF1C", "");
        speechText = speechText.replaceAll("\uD83C\uDF1D", "");
        speechText = speechText.replaceAll("\uD83C\uDF1E", "");
        speechText = speechText.replaceAll("\uD83C\uDF32", "");
        speechText = speechText.replaceAll("\uD83C\uDF33", "");
        speechText = speechText.replaceAll("\uD83C\uDF4B", "");
        speechText = speechText.replaceAll("\uD83C\uDF50", "");
        speechText = speechText.replaceAll("\uD83C\uDF7C", "");
        speechText = speechText.replaceAll("\uD83C\uDFC7", "");
        speechText = speechText.replaceAll("\uD83C\uDFC9", "");
        speechText = speechText.replaceAll("\uD83C\uDFE4", "");
        speechText = speechText.replaceAll("\uD83D\uDC00", "");
        speechText = speechText.replaceAll("\uD83D\uDC01", "");
        speechText = speechText.replaceAll("\uD83D\uDC02", "");
        speechText = speechText.replaceAll("\uD83D\uDC03", "");
        speechText = speechText.replaceAll("\uD83D\uDC04", "");
        speechText = speechText.replaceAll("\uD83D\uDC05", "");
        speechText = speechText.replaceAll("\uD83D\uDC06", "");
        speechText = speechText.replaceAll("\uD83D\uDC07", "");
        speechText = speechText.replaceAll("\uD83D\uDC08", "");
        speechText = speechText.replaceAll("\uD83D\uDC09", "");
        speechText = speechText.replaceAll("\uD83D\uDC0A", "");
        speechText = speechText.replaceAll("\uD83D\uDC0B", "");
        speechText = speechText.replaceAll("\uD83D\uDC0F", "");
        speechText = speechText.replaceAll("\uD83D\uDC10", "");
        speechText = speechText.replaceAll("\uD83D\uDC13", "");
        speechText = speechText.replaceAll("\uD83D\uDC15", "");
        speechText = speechText.replaceAll("\uD83D\uDC16", "");
        speechText = speechText.replaceAll("\uD83D\uDC2A", "");
        speechText = speechText.replaceAll("\uD83D\uDC65", "");
        speechText = speechText.replaceAll("\uD83D\uDC6C", "");
        speechText = speechText.replaceAll("\uD83D\uDC6D", "");
        speechText = speechText.replaceAll("\uD83D\uDCAD", "");
        speechText = speechText.replaceAll("\uD83D\uDCB6", "");
        speechText = speechText.replaceAll("\uD83D\uDCB7", "");
        speechText = speechText.replaceAll("\uD83D\uDCEC", "");
        speechText = speechText.replaceAll("\uD83D\uDCED", "");
        speechText = speechText.replaceAll("\uD83D\uDCEF", "");
        speechText = speechText.replaceAll("\uD83D\uDCF5", "");
        speechText = speechText.replaceAll("\uD83D\uDD00", "");
        speechText = speechText.replaceAll("\uD83D\uDD01", "");
        speechText = speechText.replaceAll("\uD83D\uDD02", "");
        speechText = speechText.replaceAll("\uD83D\uDD04", "");
        speechText = speechText.replaceAll("\uD83D\uDD05", "");
        speechText = speechText.replaceAll("\uD83D\uDD06", "");
        speechText = speechText.replaceAll("\uD83D\uDD07", "");
        speechText = speechText.replaceAll("\uD83D\uDD09", "");
        speechText = speechText.replaceAll("\uD83D\uDD15", "");
        speechText = speechText.replaceAll("\uD83D\uDD2C", "");
        speechText = speechText.replaceAll("\uD83D\uDD2D", "");
        speechText = speechText.replaceAll("\uD83D\uDD5C", "");
        speechText = speechText.replaceAll("\uD83D\uDD5D", "");
        speechText = speechText.replaceAll("\uD83D\uDD5E", "");
        speechText = speechText.replaceAll("\uD83D\uDD5F", "");
        speechText = speechText.replaceAll("\uD83D\uDD60", "");
        speechText = speechText.replaceAll("\uD83D\uDD61", "");
        speechText = speechText.replaceAll("\uD83D\uDD62", "");
        speechText = speechText.replaceAll("\uD83D\uDD63", "");
        speechText = speechText.replaceAll("\uD83D\uDD64", "");
        speechText = speechText.replaceAll("\uD83D\uDD65", "");
        speechText = speechText.replaceAll("\uD83D\uDD66", "");
        speechText = speechText.replaceAll("\uD83D\uDD67", "");
        // Returns the string just stored in speechText; callers assign it to speechText again.
        return speechText;
    }

    // Lee la conversacion
    @Override
    public void onInit(int status) {
        // Runs once the engine started in onCreate is ready. Any status other than SUCCESS skips
        // to the end, where reading aloud is switched off by storing vLeer "0".
        if (status == TextToSpeech.SUCCESS) {
            // The default locale is tried first, then the branches below set a more specific
            // voice; only the last result is kept and checked.
            textToSpeech.setLanguage(Locale.getDefault());
            int result;
            if (Locale.getDefault().getLanguage().equals("en"))
            {
                // For English, Locale.ENGLISH is tried first, then US English if that voice is
                // missing or unsupported.
                result = textToSpeech.setLanguage(Locale.ENGLISH);
                if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                    result = textToSpeech.setLanguage(Locale.US);
                }
            }
            else if (Locale.getDefault().getLanguage().equals("es"))
            {
                // Spanish uses three-letter ISO codes: first "spa" with "MEX", then "spa" with
                // "ESP" if the first is missing or unsupported.
                Locale spanishLocale = new Locale("spa", "MEX");
                result = textToSpeech.setLanguage(spanishLocale);
                if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                    spanishLocale = new Locale("spa", "ESP");
                    result = textToSpeech.setLanguage(spanishLocale);
                }
            }
            else if (Locale.getDefault().getLanguage().equals("it"))
                result = textToSpeech.setLanguage(Locale.ITALIAN);
            else if (Locale.getDefault().getLanguage().equals("fr"))
                result = textToSpeech.setLanguage(Locale.FRENCH);
            else if (Locale.getDefault().getLanguage().equals("de"))
                result = textToSpeech.setLanguage(Locale.GERMAN);
            else if (Locale.getDefault().getLanguage().equals("zh"))
                result = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
            else if (Locale.getDefault().getLanguage().equals("ja"))
                result = textToSpeech.setLanguage(Locale.JAPANESE);
            else
                result = textToSpeech.setLanguage(Locale.getDefault());
            // Only a usable language keeps reading enabled. If vLeer is "1", whatever speechText
            // holds at this moment is spoken at once, replacing any queued speech. The method then
            // returns, so the code that disables reading does not run.
            if ((result != TextToSpeech.LANG_MISSING_DATA) && (result != TextToSpeech.LANG_NOT_SUPPORTED)) {
                SharedPreferences pref;
                pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                if (pref.getString("vLeer", "").equals("1")) {
                    textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                }
                return;
            }
        }
        // Sin motor o sin idioma disponible se desactiva la lectura
        SharedPreferences pref;
        pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // This point is reached when the engine failed to start or no voice was available for the
        // chosen language. Storing "0" stops every later reply from being spoken, because each
        // speak call checks vLeer first. For example, a device whose engine reports
        // LANG_NOT_SUPPORTED for its language ends here.
        pref.edit().putString("vLeer", "0").apply();
    }

    // Este hilo es el encargado de enviar el mensaje al avatar y de recibir el mensaje que respondera
    class SendMessageTask extends AsyncTask<String, String, String> implements Html.ImageGetter {

        /**
         * Sends lastMessage and the stored user profile to the enviaMensajes_ON operation on a
         * background thread, then shows the reply on the UI thread. The task also serves as the
         * Html.ImageGetter for the avatar image in the reply line. Results pass through the static
         * lastReply and speechText rather than the AsyncTask result, which is always null.
         */
        @SuppressWarnings("deprecation")
        protected String doInBackground(String... pregunta) {
            // Any failure, including network errors, timeouts or a missing response, lands in the
            // catch below, which leaves lastReply null as the failure signal for onPostExecute.
            try{
                //Inicio de variables del Hilo
                idleSeconds = 0;
                SoapObject request = new SoapObject(namespaceName, "enviaMensajes_ON");
                SharedPreferences pref;
                pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                //***Se carga al usuario
                request.addProperty("nombreUsuario", pref.getString("vNombre", ""));
                // Profile values come from preferences with empty-string defaults, so an unset
                // field is sent as empty text rather than left out.
                request.addProperty("edadUsuario", pref.getString("vEdad", ""));
                request.addProperty("fechaUsuario", pref.getString("vFecha", ""));
                request.addProperty("generoUsuario", pref.getString("vGenero", ""));
                request.addProperty("pasatiemposUsuario", pref.getString("vPasatiempo", ""));
                request.addProperty("dedicaUsuario", pref.getString("vOcupacion", ""));
                request.addProperty("paisUsuario", pref.getString("vPais", ""));
                // The language is sent as its display name in the device's own language, for
                // example "español" on a Spanish device, not as a code.
                request.addProperty("idiomaUsuario", Locale.getDefault().getDisplayLanguage());
                request.addProperty("idUsuario", pref.getString("vIDUsuario", ""));
                // The outgoing text. The purchase markers, the greetings and user messages all
                // arrive through this one property.
                request.addProperty("mensaje",lastMessage);
                request.addProperty("token","YOUR_SERVICE_TOKEN");
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Uses SOAP 1.1 with dotNet set to true, the ksoap2 option for services that
                // expect .NET-style encoding.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The transport timeout is 300000 ms, so a stalled call can keep the typing status
                // on screen for about five minutes before the error line appears.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, 300000);
                // With debug on, the transport keeps copies of the request and response text.
                androidHttpTransport.debug = true;
                // Se realiza el llamado al ws y se devuelve la respuesta
                androidHttpTransport.call("http://tempuri.org/enviaMensajes_ON", envelope);
                // The connection is closed right after the call, since the envelope already holds
                // the parsed response.
                androidHttpTransport.getServiceConnection().disconnect();
                //**Recibe el mensaje
                lastReply = envelope.getResponse().toString();
                // Emptying lastMessage marks it as delivered, so onResume will not resend it.
                // After a failed call it keeps its value.
                lastMessage = "";
                // Notificacion cuando la aplicacion no esta en primer plano
                if (!inForeground) {
                    // A fixed notification id means each new reply replaces the previous
                    // notification instead of adding another.
                    int notifyID = 1001;
                    String CHANNEL_ID = "_channel_01";// The id of the channel.
                    // Create a notification and set the notification channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        // Notifications are posted only on API 26 and later, where a channel is
                        // required. On older versions, a reply received in the background produces
                        // no notification.
                        CharSequence name = "notification";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        // Low importance posts the notification without sound.
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        mChannel.enableLights(true);

                        // Tapping the notification starts this activity with vieneNotificar set,
                        // which makes onCreate skip the greeting and the subscription offer and
                        // load an interstitial. The clear-task flags replace the existing task, so
                        // a fresh instance is created.
                        Intent intent = new Intent(ServicioInteres.this, ServicioInteres.class);
                        intent.putExtra("vieneNotificar","ok");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);// flags
                        PendingIntent pendingIntent;
                        // Before Android 12 the pending intent updates any existing one with
                        // request code 0. From Android 12 a mutability flag is mandatory, so
                        // FLAG_IMMUTABLE is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getActivity(ServicioInteres.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        else{
                            pendingIntent = PendingIntent.getActivity(ServicioInteres.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        }
                        // Create a notification
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The notification text is the raw reply string, with no HTML
                            // conversion, and auto-cancel removes the notification once it is
                            // tapped.
                            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle("Akemi - ChatBot")
                                    .setContentText(lastReply)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (mNotificationManager != null) {
                                mNotificationManager.createNotificationChannel(mChannel);
                                mNotificationManager.notify(notifyID, notification);
                            }
                        }
                    }
                }
                //Compara para ver si lee o no y si esta conectada la version en español de text to speech
                if (pref.getString("vLeer", "").equals("1")) {
                    // Speech is queued here on the background thread, before the reply is even
                    // appended, and QUEUE_FLUSH drops anything still being read.
                    speechText = stripEmojis();
                    textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                    // Marks that a reply is being spoken, which resumeVoiceInput requires before
                    // it reopens the microphone.
                    speechReady = true;
                }
                // Only a successful send raises vPregunto, which allows one idle question 120
                // ticks later. A failed send leaves the flag as it was.
                pref.edit().putString("vPregunto", "True").apply();
                idleSeconds = 0;

            }
            catch(Exception e){
                //Aqui se pone cero todo porque no contesto
                lastReply = null;
                // speechText is cleared so no stale text is read, and idleSeconds restarts so the
                // idle count begins from the failure.
                speechText = null;
                idleSeconds = 0;

            }
            // The result is unused; onPostExecute reads lastReply instead.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so all view updates for the reply happen
         * here.
         */
        @Override protected void onPostExecute(String result) {
            //Habilita el boton de envio
            sendButton.setEnabled(true);
            // Consigue la hora de ese momento
            String timeStamp = new SimpleDateFormat("hh.mm.ss aa").format(new java.util.Date());
            // A non-null lastReply is shown as the reply line. A null value means the call failed,
            // so errorWS is shown instead and, when reading is on, spoken.
            if (lastReply != null) {
                // The img tag with src avatar.png is resolved through getDrawable below, because
                // this task is passed to Html.fromHtml as the image getter.
                String mensaje = "<br/> <img src ='avatar.png'>  <font color=#9d3ac9><b>Akemi: </b>" + lastReply +"</font><br/> <small>"+timeStamp+"</small> <br/>";
                //Agrega la respuesta
                chatView.append(Html.fromHtml(mensaje,this,null));
            }
            else
            {
                String mensaje = "<br/> <img src ='avatar.png'> <font color=#9d3ac9><b>Akemi: </b>" + getResources().getString(R.string.errorWS) + "</font><br/> <small>"+timeStamp+"</small> <br/>";
                chatView.append(Html.fromHtml(mensaje,this,null));
                //Compara para ver si lee o no
                SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // The error text is spoken under the same vLeer rule as a reply, but speechReady
                // is not raised, so the microphone does not reopen after a failure.
                if (pref.getString("vLeer", "").equals("1")) {
                    textToSpeech.speak(getResources().getString(R.string.errorWS), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            // Resetea lo recibido y muestra el estatus del en linea del avatar
            statusLabel.setText(getResources().getString(R.string.Akemienlinea));
            // Both statics are cleared so the next task starts with no leftover reply, which keeps
            // the null check above meaningful.
            lastReply = null;
            speechText = null;
            // El siguiente codigo hace que se haga scroll hasta la parte inferior del digitado
            chatView.scrollTo(0, Integer.MAX_VALUE);
            // Guarda memoria de la converzacion
            SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
            // Saved after every reply, so the transcript survives even if onDestroy never runs.
            pref.edit().putString("vConversacion", chatView.getText().toString()).apply();
            ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
            // BEEP2 marks an incoming reply, as distinct from the send beep, and the generator is
            // released after one second.
            toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP2);
            chatView.postDelayed(toneGen1::release, 1000);
            try {
                // Reopens the microphone once reading ends, if the previous message was spoken and
                // this reply was queued for speech.
                resumeVoiceInput();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Maps the src names used in the markup to drawable resources: avatar.png and user.png. A
         * name outside those two leaves the id at 0, which the resource lookup rejects with an
         * exception.
         */
        @SuppressWarnings("deprecation")
        @Override public Drawable getDrawable(String imgUrl) {
            int drawable = 0;
            if(imgUrl.equals("avatar.png"))
                drawable =  R.drawable.avatar;
            else if(imgUrl.equals("user.png"))
                drawable= R.drawable.user;

            // Html.fromHtml draws an image within the drawable's bounds, so the bounds are set to
            // the image's intrinsic size; without them the image would take no space.
            LevelListDrawable drawableList = new LevelListDrawable();
            Drawable image = getResources().getDrawable(drawable);
            drawableList.addLevel(0, 0, image);
            drawableList.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

            return drawableList;
        }
    }

    // Este hilo es el encargado de  recibir el mensaje iniciativa del avatar y sirve para continuar la platica
    class ReceiveQuestionTask extends AsyncTask<String, String, String> implements Html.ImageGetter {

        /**
         * Asks the recibePreguntas_ON operation for a message that continues the conversation;
         * only the idle timer starts it. It mirrors SendMessageTask, but it sends no mensaje
         * property, shows errorWSPreg on failure and never sets vPregunto. As a result, the idle
         * timer cannot fire again until a new send succeeds.
         */
        @SuppressWarnings("deprecation")
        protected String doInBackground(String... pregunta) {
            try{
                // Resetting here restarts the 120-tick count at the moment the request begins.
                idleSeconds = 0;
                //Inicio de variables del Hilo
                SoapObject request = new SoapObject(namespaceName, "recibePreguntas_ON");
                SharedPreferences pref;
                pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                //***Se carga al usuario
                request.addProperty("nombreUsuario", pref.getString("vNombre", ""));
                // Same profile values as SendMessageTask, read from the same preferences with
                // empty-string defaults.
                request.addProperty("edadUsuario", pref.getString("vEdad", ""));
                request.addProperty("fechaUsuario", pref.getString("vFecha", ""));
                request.addProperty("generoUsuario", pref.getString("vGenero", ""));
                request.addProperty("pasatiemposUsuario", pref.getString("vPasatiempo", ""));
                request.addProperty("dedicaUsuario", pref.getString("vOcupacion", ""));
                request.addProperty("paisUsuario", pref.getString("vPais", ""));
                request.addProperty("idiomaUsuario", Locale.getDefault().getDisplayLanguage());
                request.addProperty("idUsuario", pref.getString("vIDUsuario", ""));
                // Unlike SendMessageTask, no mensaje property is added; the request carries only
                // the profile, the language and the token.
                request.addProperty("token","YOUR_SERVICE_TOKEN");
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // Same 300000 ms timeout as the send path.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl, 300000);
                androidHttpTransport.debug = true;
                // Se realiza el llamado al ws y se devuelve la respuesta
                androidHttpTransport.call("http://tempuri.org/recibePreguntas_ON", envelope);
                androidHttpTransport.getServiceConnection().disconnect();
                //**Recibe el mensaje
                lastReply = envelope.getResponse().toString();
                // A successful question also empties lastMessage, so a message still pending from
                // a failed send is dropped and onResume will not resend it.
                lastMessage = "";

                // Notificacion cuando la aplicacion no esta en primer plano
                if (!inForeground) {
                    // Same notification id and channel as SendMessageTask, so a question and a
                    // reply replace each other's notification.
                    int notifyID = 1001;
                    String CHANNEL_ID = "_channel_01";// The id of the channel.
                    // Create a notification and set the notification channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        CharSequence name = "notification";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        mChannel.enableLights(true);

                        Intent intent = new Intent(ServicioInteres.this, ServicioInteres.class);
                        intent.putExtra("vieneNotificar","ok");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);// flags
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                          pendingIntent = PendingIntent.getActivity(ServicioInteres.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        else{
                          pendingIntent = PendingIntent.getActivity(ServicioInteres.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        }
                        // Create a notification
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                                    .setSmallIcon(R.drawable.logo)
                                    .setContentTitle("Akemi - ChatBot")
                                    .setContentText(lastReply)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .build();
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (mNotificationManager != null) {
                                mNotificationManager.createNotificationChannel(mChannel);
                                mNotificationManager.notify(notifyID, notification);
                            }
                        }
                    }
                }
                //Compara para ver si lee o no y si esta conectada la version en español de text to speech
                if (pref.getString("vLeer", "").equals("1")) {
                    // Read aloud under the same vLeer check. speechReady lets resumeVoiceInput
                    // reopen the microphone if the last user message was spoken.
                    speechText = stripEmojis();
                    textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                    speechReady = true;
                }
                // vPregunto is not raised here, unlike in the send path.
                idleSeconds = 0;
            }
            catch(Exception e){
                //Aqui se pone cero todo porque no contesto
                lastReply = null;
                // On failure the statics are cleared, and onPostExecute shows errorWSPreg instead
                // of a reply.
                speechText = null;
                idleSeconds = 0;

            }
            return null;
        }

        /**
         * Same display steps as the send task, with errorWSPreg as the failure text.
         */
        @Override protected void onPostExecute(String result) {
            //Habilita el boton de envio
            sendButton.setEnabled(true);
            // Consigue la hora de ese momento
            String timeStamp = new SimpleDateFormat("hh.mm.ss aa").format(new java.util.Date());
            if (lastReply != null) {
                String mensaje = "<br/> <img src ='avatar.png'> <font color=#9d3ac9><b>Akemi: </b>" + lastReply +"</font><br/> <small>"+timeStamp+"</small> <br/>";
                //Agrega la respuesta
                chatView.append(Html.fromHtml(mensaje,this,null));
            }
            else
            {
                String mensaje = "<br/> <img src ='avatar.png'> <font color=#9d3ac9><b>Akemi: </b>" + getResources().getString(R.string.errorWSPreg) + "</font><br/> <small>"+timeStamp+"</small> <br/>";
                chatView.append(Html.fromHtml(mensaje,this,null));
                //Compara para ver si lee o no
                SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                if (pref.getString("vLeer", "").equals("1")) {
                    textToSpeech.speak(getResources().getString(R.string.errorWSPreg), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            // Resetea lo recibido y muestra el estatus del en linea del avatar
            statusLabel.setText(getResources().getString(R.string.Akemienlinea));
            lastReply = null;
            speechText = null;
            // El siguiente codigo hace que se haga scroll hasta la parte inferior del digitado
            chatView.scrollTo(0, Integer.MAX_VALUE);
            // Guarda memoria de la converzacion
            SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
            // Persisted so the question stays in the transcript after a restart.
            pref.edit().putString("vConversacion", chatView.getText().toString()).apply();
            //Un sonido
            ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
            toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP2);
            chatView.postDelayed(toneGen1::release, 1000);
            // Vuelve a dictar una palabra
            try {
                // Reopens voice input under the same conditions as after a normal reply.
                resumeVoiceInput();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same image mapping as SendMessageTask.getDrawable; the question line also requests
         * avatar.png.
         */
        @SuppressWarnings("deprecation") @Override public Drawable getDrawable(String imgUrl) {
            int drawable = 0;
            if(imgUrl.equals("avatar.png"))
                drawable =  R.drawable.avatar;
            else if(imgUrl.equals("user.png"))
                drawable= R.drawable.user;

            LevelListDrawable drawableList = new LevelListDrawable();
            Drawable image = getResources().getDrawable(drawable);
            drawableList.addLevel(0, 0, image);
            drawableList.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

            return drawableList;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Marks the activity as not in the foreground, so replies that arrive while it is paused
        // are also posted as notifications.
        inForeground = false;
    }


    /**
     * Restores the foreground flag, resends a message left pending before settings were opened,
     * and reloads the points label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inForeground=true;
        // Resends only when lastMessage is non-null and non-empty, meaning the last send has not
        // completed, and returningFromSettings is set. For example, a send fails, the user opens
        // settings and returns, and the same text goes out again without being added to the
        // transcript a second time.
        if(lastMessage != null && !lastMessage.equals("") && returningFromSettings) {
        	// Cleared before sending, so later resumes, such as returning from an ad, do not
        	// resend.
        	returningFromSettings=false;
            // Al volver de la configuracion manda el mensaje pendiente
            statusLabel.setText(getResources().getString(R.string.AkemiEscribiendo));
            new SendMessageTask().execute();
        }
        SharedPreferences pref;
        pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Cargar puntos
        pointsLabel = (TextView) findViewById(R.id.lblPuntos);
        // Reloads the points, so totals changed elsewhere, such as by a consumed gift, appear on
        // return.
        int mPoints = pref.getInt("vPuntos", 0);
        pointsLabel.setText(getResources().getString(R.string.puntos)+" "+mPoints);
    }

    /**
     * Resume voice input.
     */
    protected void resumeVoiceInput() throws InterruptedException {
        // Reopens speech recognition after a reply has been read aloud, but only if reading is on,
        // the last message came from the recognizer and a reply was queued for speech.
        SharedPreferences pref;
        pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
        if (pref.getString("vLeer", "").equals("1")  && voiceResultReceived && speechReady)
        {
        	// Clearing speechReady first ensures one reopening per spoken reply.
        	speechReady = false;
        	// Espera a que termine de leer sin detener la pantalla
        	micButton.post(new Runnable() {
        		// Checks every 100 ms on the UI thread while the engine is still speaking, then
        		// clicks the microphone button. That click starts recognition and clears
        		// voiceResultReceived until a new result arrives.
        		public void run() {
        			if (textToSpeech.isSpeaking()) micButton.postDelayed(this, 100);
        			else micButton.performClick();
        		}
        	});
        }
    }
}
