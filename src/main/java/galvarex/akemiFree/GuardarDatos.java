/*
 * A profile-and-purchases settings screen. onCreate binds the views, creates and connects the
 * billing client, loads an interstitial ad and fills the fields from the "datos"
 * SharedPreferences. Those same preferences are read by loadPreferences and written by
 * handlePurchase, the switch listeners and onBackPressed. Purchase controls call launchPurchase,
 * which looks up the SKU and opens the billing flow. The result comes back through
 * onPurchasesUpdated into handlePurchase, which records the reward, sets
 * ServicioInteres.lastMessage, acknowledges or consumes, and closes the screen. Profile fields are
 * written only when back is pressed.
 */
package galvarex.akemiFree;

import billing.AcknowledgePurchaseParams;
import billing.AcknowledgePurchaseResponseListener;
import billing.BillingClientStateListener;
import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesParams;
import billing.SkuDetailsResponseListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.MobileAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Passed to the billing client builder as its purchase listener in onCreate, and passed as the
 * acknowledge listener in handlePurchase. The acknowledge and consume callbacks implemented here
 * ignore their results.
 */
public class GuardarDatos extends Activity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    /**
     * Bound in onCreate and filled from stored preferences there; their text is persisted only by
     * onBackPressed.
     */
    private EditText txtNombre, txtEdad, txtFecha, txtPasatiempo, txtOcupacion, txtPais;
    /**
     * Mirror the stored flags vLeer, dialogoLibre and BotStatusWA; loadPreferences resets them
     * from storage after a cancelled or failed purchase.
     */
    private Switch cbLeer, cbDialogoLibre, cbBotStatusWA;
    private RadioButton rbHombre, rbMujer;

    /**
     * Plain text views used as tap targets; five of the purchase ones are enabled or greyed out in
     * onCreate according to suscripcionNovia.
     */
    private TextView btnPro, btnMail, btnAnillo, btnCoffe, btnViaje, btnRopa, btnCine, btnFlores, btnComida, lblAPI, lblVer;

    /**
     * Today's date, used as the date picker's starting value; month is Calendar's zero-based
     * value.
     */
    private int year, month, day;

    /**
     * Set when an interstitial finishes loading and cleared to null when loading fails.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Created and connected in onCreate and disconnected in onDestroy; every query, purchase,
     * acknowledge and consume call goes through it.
     */
    private BillingClient billingClient;

    /**
     * Birth date as a string of seconds since the epoch, set only when the date text parses in
     * onBackPressed; otherwise it keeps its previous value, initially null.
     */
    private String fechaNacimiento = null;

    /**
     * Acts only when called for txtFecha, which its focus listener does. The picker opens on
     * today's date, and a chosen date is written as day/month/year with the month raised by one
     * from the zero-based picker value. For example, 5 March 2001 arrives as month 2 and is shown
     * as "5/3/2001", which the dd/MM/yyyy parser in onBackPressed accepts.
     */
    public void CalFechaNacimiento(View v) {
        if (v == txtFecha) {
            // Iniciar componentes
            final Calendar c = Calendar.getInstance();
            // These assign the fields; inside onDateSet the same names refer to the callback's
            // parameters instead.
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Mostrar seleccion en el campo
                            txtFecha.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            c.set(Calendar.YEAR,year);
                            c.set(Calendar.MONTH,monthOfYear);
                            c.set(Calendar.DATE,dayOfMonth);

                        }
                    }, year, month, day);
            dpd.show();
        }

    }

    /**
     * The purchase is skipped unless b() equals PURCHASED, and the first entry of e() selects the
     * product. The free-dialogue item sets its flag and adds points. The subscription sets
     * BotStatusWA and is acknowledged. The seven consumables add points and are then consumed. A
     * purchase whose id matches none of these changes nothing.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.b() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Sets the static ServicioInteres.lastMessage and stores dialogoLibre = true plus 5
        // points.
        if (purchase.e().get(0).equals("compra_dialogo.libre")) {
            ServicioInteres.lastMessage = "\uD83C\uDF81\uD83D\uDC44";
            SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dialogoLibre", true).apply();
            // Reads the current total with a default of 0 and writes it back raised; for example,
            // 12 stored becomes 17, and a missing key becomes 5.
            editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 5).apply();
        }

        // Stores BotStatusWA = true before acknowledging, so the flag is set even if f() is
        // already true.
        if (purchase.e().get(0).equals("sus_bot.wa")) {
            SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("BotStatusWA", true).apply();
            if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledges only when f() is false, passing the activity itself as the
                // listener. The toast and finish() happen in that same branch, without waiting for
                // the response.
                if (!purchase.f()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.c())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraRealizada), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        // Covers the seven one-time products. Each adds a fixed number of points: cafe 10, comida
        // 20, flores 25, cine 35, ropa 50, viaje 100, anillo 500. For example, anillo with 40
        // points stored leaves 540.
        if (purchase.e().get(0).equals("compra_cafe") || purchase.e().get(0).equals("compra_anillo") || purchase.e().get(0).equals("compra_viaje") || purchase.e().get(0).equals("compra_ropa") || purchase.e().get(0).equals("compra_cine") || purchase.e().get(0).equals("compra_flores") || purchase.e().get(0).equals("compra_comida")) {

            if (purchase.e().get(0).equals("compra_cafe")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\u2615";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 10).apply();
            }
            if (purchase.e().get(0).equals("compra_anillo")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\uD83D\uDC8D";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 500).apply();
            }
            if (purchase.e().get(0).equals("compra_viaje")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\u2708";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 100).apply();
            }
            if (purchase.e().get(0).equals("compra_ropa")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\uD83D\uDC57";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 50).apply();
            }
            if (purchase.e().get(0).equals("compra_cine")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\uD83C\uDFAC";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 35).apply();
            }
            if (purchase.e().get(0).equals("compra_flores")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\uD83C\uDF39";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 25).apply();
            }
            if (purchase.e().get(0).equals("compra_comida")) {
                ServicioInteres.lastMessage = "\uD83C\uDF81\uD83E\uDD57";
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("vPuntos", prefs.getInt("vPuntos", 0) + 20).apply();
            }

            // Consuming uses the value from c() as the token. This lets the same product be bought
            // again, and the points above are added again on each purchase.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.c())
                            .build();
            // A separate local listener, so the activity's own onConsumeResponse is not used here;
            // it reads b() and discards it.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    billingResult.b();
                }
            };
            // consumeAsync returns at once, so the toast and finish() run before the consume
            // result arrives.
            billingClient.consumeAsync(consumeParams, listener);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraRealizada), Toast.LENGTH_LONG).show();
            finish();

        }

    }

    /**
     * OK with a non-null list sends each purchase, in order, to handlePurchase. A user cancel or
     * any other error calls loadPreferences, which returns toggled switches to their stored flags;
     * for example, dialogoLibre switched on before paying goes back off because its flag is still
     * false. ITEM_ALREADY_OWNED only shows a toast and leaves the switches as they are.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if ((billingResult.b() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }else if (billingResult.b() == BillingClient.BillingResponseCode.USER_CANCELED) {
            loadPreferences();
        }else if (billingResult.b() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.compraPasada), Toast.LENGTH_LONG).show();
        }else {
            loadPreferences();
        }
    }

    /**
     * Intentionally empty; handlePurchase does not wait for this callback.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {

    }

    /**
     * Builds a one-item SKU list of type INAPP or SUBS and queries its details asynchronously. In
     * the callback, the first SkuDetails is used to open the billing flow on this activity. An
     * empty or null list throws when index 0 is read, and that, like any other exception, only
     * shows the store error toast. The outcome of the flow arrives later in onPurchasesUpdated.
     */
    private void launchPurchase(String id, String tipo) {
        List<String> skuList = new ArrayList<>();
        skuList.add(id);
        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.setSkusList(skuList).setType(tipo);
        billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                BillingFlowParams flowParams;
                try {
                flowParams = BillingFlowParams.a()
                        .setSkuDetails(list.get(0))
                        .a();
                    billingClient.launchBillingFlow(GuardarDatos.this, flowParams).b();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorGooglePlay), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * vLeer is stored as the strings "0" or "1"; any other value, including a missing key, leaves
     * cbLeer unchanged. The two boolean flags default to false. Called at the end of onCreate and
     * after cancelled or failed purchases.
     */
    public void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);

        if (prefs.getString("vLeer", "").equals("0")) {
            cbLeer.setChecked(false);
        } else if (prefs.getString("vLeer", "").equals("1")) {
            cbLeer.setChecked(true);
        }
        cbBotStatusWA.setChecked(prefs.getBoolean("BotStatusWA",false));
        cbDialogoLibre.setChecked(prefs.getBoolean("dialogoLibre",false));
    }

    /**
     * The only place the profile is saved, with a single apply() covering every key. It closes the
     * screen with finish() instead of calling the superclass handler.
     */
    @Override
    public void onBackPressed()  {
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Uses the default locale and time zone, the same ones onCreate uses to format the date
        // back, so a date survives the round trip. For example, "01/01/2000" in a UTC zone becomes
        // 946684800.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy" );
        try {
            // An empty or malformed date throws ParseException, which is only printed, so
            // fechaNacimiento keeps its earlier value.
            Date date = formatter.parse(txtFecha.getText().toString().trim());
            fechaNacimiento = String.valueOf(date.getTime()/1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        editor.putString("vNombre", txtNombre.getText().toString());
        editor.putString("vEdad", txtEdad.getText().toString());
        // If fechaNacimiento is null, putString removes the key under the platform's editor rules,
        // and onCreate then sees the empty default and leaves the date blank.
        editor.putString("vFecha", fechaNacimiento);
        // vGenero is written only when exactly one radio button is checked; otherwise the stored
        // value is left as it was.
        if (rbHombre.isChecked() && !rbMujer.isChecked()) {
            editor.putString("vGenero", "0");
        }
        if (!rbHombre.isChecked() && rbMujer.isChecked()) {
            editor.putString("vGenero", "1");
        }
        editor.putString("vPasatiempo", txtPasatiempo.getText().toString());
        editor.putString("vOcupacion", txtOcupacion.getText().toString());
        editor.putString("vPais", txtPais.getText().toString());
        // Written as "1"/"0" strings to match the comparisons in loadPreferences and the first-run
        // default.
        if (cbLeer.isChecked()) {
            editor.putString("vLeer", "1");
        } else {
            editor.putString("vLeer", "0");
        }
        // Stores the switch states as shown, including states set by purchase callbacks during
        // this visit.
        editor.putBoolean("BotStatusWA",cbBotStatusWA.isChecked());
        editor.putBoolean("dialogoLibre",cbDialogoLibre.isChecked());
        editor.apply();

        finish();
    }

    /**
     * Order matters: the billing client must exist before any listener can call launchPurchase,
     * and loadPreferences runs last, after the three switches are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardar_datos);

        // Registers this activity as the listener for purchase updates; b() and a() are called on
        // the builder before use.
        billingClient = BillingClient.newBuilder(GuardarDatos.this)
                .setListener(this)
                .b()
                .a();

        // Initialises the ads SDK with an empty completion callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loads one interstitial each time the screen is created and shows it immediately once
        // loaded.
        AdRequest adIRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getResources().getString(R.string.banner_ad_unit_Intersticial), adIRequest,new InterstitialAdLoadCallback() {
            //Se ejecuta cuando el interstitial ha sido cargado
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // A este punto ya se cargo un resultado en interstitialAd
                mInterstitialAd = interstitialAd;
                if (mInterstitialAd != null) {
                    mInterstitialAd.setImmersiveMode(true);
                    mInterstitialAd.show(GuardarDatos.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                //A este punto indicarnos que hubo un error en el intento de cargar el Interstitial
                mInterstitialAd = null;
            }
        });

        lblAPI = (TextView) findViewById(R.id.lblAPI);
        // Both labels open a fixed web page in whatever app handles ACTION_VIEW.
        lblAPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/bots.html"));
                startActivity(i);
            }
        });

        lblVer = (TextView) findViewById(R.id.lblVer);
        lblVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/versiones.html"));
                startActivity(i);
            }
        });

        btnPro = (TextView) findViewById(R.id.btnPro);
        btnPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store's market: scheme first and falls back to the https store page
                // when no activity handles it.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=galvarex.akemiPro"));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=galvarex.akemiPro"));
                    startActivity(i);
                }
            }
        });

        // These product ids must match the strings compared in handlePurchase, or the points are
        // never granted.
        btnCoffe = (TextView) findViewById(R.id.btnCoffe);
        btnCoffe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_cafe", BillingClient.SkuType.INAPP);
            }
        });
        btnAnillo = (TextView) findViewById(R.id.btnAnillo);
        btnAnillo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_anillo", BillingClient.SkuType.INAPP);
            }
        });
        btnViaje = (TextView) findViewById(R.id.btnViaje);
        btnViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_viaje", BillingClient.SkuType.INAPP);
            }
        });
        btnRopa = (TextView) findViewById(R.id.btnRopa);
        btnRopa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_ropa", BillingClient.SkuType.INAPP);
            }
        });
        btnCine = (TextView) findViewById(R.id.btnCine);
        btnCine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_cine", BillingClient.SkuType.INAPP);
            }
        });
        btnFlores = (TextView) findViewById(R.id.btnFlores);
        btnFlores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_flores", BillingClient.SkuType.INAPP);
            }
        });
        btnComida = (TextView) findViewById(R.id.btnComida);
        btnComida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase("compra_comida", BillingClient.SkuType.INAPP);
            }
        });

        btnMail = (TextView) findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The subject
                // is the app's subject string plus the version string, and when no email app
                // exists the exception is swallowed.
                try {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"));

                    String to = "info@company.example"; String subject = getResources().getString(R.string.varMailSubject)  + " " + getResources().getString(R.string.app_version); String message = getResources().getString(R.string.varMailBody) + "\n" + "\r" + "\n" + "\r";

                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, message);

                    startActivity(i);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Declared final so the same preferences object can be read throughout the rest of
        // onCreate.
        final SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);

        // suscripcionNovia enables the anillo, viaje, ropa, cine and flores buttons and tints
        // them; otherwise they are disabled and grey. btnCoffe and btnComida are not changed here.
        if (prefs.getBoolean("suscripcionNovia", false)) {
            btnAnillo.setEnabled(true);
            btnAnillo.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnViaje.setEnabled(true);
            btnViaje.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnRopa.setEnabled(true);
            btnRopa.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnCine.setEnabled(true);
            btnCine.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnFlores.setEnabled(true);
            btnFlores.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            btnAnillo.setEnabled(false);
            btnAnillo.setTextColor(getResources().getColor(R.color.colorGris));
            btnViaje.setEnabled(false);
            btnViaje.setTextColor(getResources().getColor(R.color.colorGris));
            btnRopa.setEnabled(false);
            btnRopa.setTextColor(getResources().getColor(R.color.colorGris));
            btnCine.setEnabled(false);
            btnCine.setTextColor(getResources().getColor(R.color.colorGris));
            btnFlores.setEnabled(false);
            btnFlores.setTextColor(getResources().getColor(R.color.colorGris));
        }

        // Once setup succeeds, and only if the subscription switch is on, the stored BotStatusWA
        // flag and the switch are both cleared. Subscription purchases are then queried, and both
        // are restored only when one of them has "sus_bot.wa" as the first entry of e(), so a
        // subscription no longer returned by the query ends up switched off.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK && cbBotStatusWA.isChecked()) {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("BotStatusWA", false).apply();
                    cbBotStatusWA.setChecked(false);
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // Any matching entry sets the flag back to true; an empty list leaves
                            // it false.
                            if (list.size()>0) for (Purchase purchAux: list) if (purchAux.e().get(0).equals("sus_bot.wa")) {
                                    prefs.edit().putBoolean("BotStatusWA", true).apply();
                                    cbBotStatusWA.setChecked(true);
                            }
                        }
                    });
                }
            }

            // Only shows a toast; the connection is not retried here.
            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorGooglePlay), Toast.LENGTH_SHORT).show();
            }
        });

        cbDialogoLibre = (Switch) findViewById(R.id.cbDialogoLibre);
        // Switching on starts the one-time purchase, and the switch stays on until a failed result
        // reloads it. Switching off clears only the stored flag.
        cbDialogoLibre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbDialogoLibre.isChecked()) {
                    launchPurchase("compra_dialogo.libre", BillingClient.SkuType.INAPP);
                } else {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("dialogoLibre", false).apply();
                }
            }
        });

        txtNombre = (EditText) findViewById(R.id.txtNombre);
        txtNombre.requestFocus();
        txtNombre.setHint(R.string.EscribeTuNombre);

        txtEdad = (EditText) findViewById(R.id.txtEdad);
        txtEdad.setHint(R.string.EscribeTuEdad);

        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtFecha.setHint(R.string.SeleccionaFechaDeNacimiento);
        // Opens the date picker each time the field gains focus.
        txtFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) CalFechaNacimiento(view);
            }
        });

        rbHombre = (RadioButton) findViewById(R.id.rbHombre);
        // Each radio click checks its own button and clears the other, so at most one is ever
        // checked, which the vGenero rule in onBackPressed relies on.
        rbHombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbHombre.setChecked(true);
                rbMujer.setChecked(false);
            }
        });

        rbMujer = (RadioButton) findViewById(R.id.rbMujer);
        rbMujer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbHombre.setChecked(false);
                rbMujer.setChecked(true);
            }
        });

        cbLeer = (Switch) findViewById(R.id.cbLeer);
        // When switched on, opens the text-to-speech package's store page if that package is
        // missing, otherwise the TTS settings screen; the switch itself is saved on back press.
        cbLeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbLeer.isChecked()) {
                    if (!isPackageInstalled("com.google.android.tts")) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts"));
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
                            startActivity(i);
                        }
                    } else {
                        Intent installTTSIntent = new Intent();
                        installTTSIntent.setAction("com.android.settings.TTS_SETTINGS");
                        startActivity(installTTSIntent);
                    }
                }
            }
        });

        cbBotStatusWA = (Switch) findViewById(R.id.cbWABot);
        // If switched on while neither checked messaging package is installed, the store page
        // opens and the switch is turned off at the end. With one installed, notification-listener
        // access is checked by searching the secure setting for this package name, and its
        // settings screen opens when access is absent. The subscription purchase is then started
        // and the method returns early, leaving the switch on until the billing result arrives.
        // Switching off clears the stored flag.
        cbBotStatusWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbBotStatusWA.isChecked()) {
                    if (!isPackageInstalled("com.whatsapp") && !isPackageInstalled("com.whatsapp.w4b")) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                            startActivity(i);
                        }
                    } else {
                        final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
                        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
                        if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(getPackageName())) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.actNot), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                        }
                        launchPurchase("sus_bot.wa", BillingClient.SkuType.SUBS);
                        return;
                    }
                } else {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("BotStatusWA", false).apply();
                }
                // Reached after the store redirect and after switching off, so the switch ends up
                // unchecked on both paths.
                cbBotStatusWA.setChecked(false);
            }
        });

        txtPasatiempo = (EditText) findViewById(R.id.txtPasatiempo);
        txtPasatiempo.setHint(R.string.EscribeTuPasatiempo);
        txtOcupacion = (EditText) findViewById(R.id.txtOcupacion);
        txtOcupacion.setHint(R.string.EscribeTuOcupacion);
        txtPais = (EditText) findViewById(R.id.txtPais);
        txtPais.setHint(R.string.EscribeTuPais);

        txtNombre.setText(prefs.getString("vNombre", ""));
        txtEdad.setText(prefs.getString("vEdad", ""));

        // "0" checks rbHombre and "1" checks rbMujer; any other value, including a missing key,
        // leaves both unchecked.
        if (prefs.getString("vGenero", "").equals("0")) {
            rbHombre.setChecked(true);
            rbMujer.setChecked(false);
        } else if (prefs.getString("vGenero", "").equals("1")) {
            rbHombre.setChecked(false);
            rbMujer.setChecked(true);
        } else {
            rbHombre.setChecked(false);
            rbMujer.setChecked(false);
        }
        txtPasatiempo.setText(prefs.getString("vPasatiempo", ""));
        txtOcupacion.setText(prefs.getString("vOcupacion", ""));
        txtPais.setText(prefs.getString("vPais", ""));
        // vFecha holds seconds, so it is multiplied by 1000 into milliseconds before formatting;
        // for example, "946684800" becomes 946684800000 ms, which in a UTC zone shows
        // "01/01/2000".
        if (!prefs.getString("vFecha", "").equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date(Long.parseLong(prefs.getString("vFecha", "")) * 1000);
            String aux = formatter.format(date);
            txtFecha.setText(aux);
        }

        // Runs after every switch is bound, because it dereferences cbLeer, cbBotStatusWA and
        // cbDialogoLibre.
        loadPreferences();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Returns true when getPackageInfo finds the package with flags 0, and false when it throws
     * NameNotFoundException.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
