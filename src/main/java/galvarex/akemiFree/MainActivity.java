/*
 * Entry step: on the first run, detected by an empty vIDUsuario, it seeds the shared "datos"
 * preferences with a random user id and default flags. It then starts ServicioInteres and finishes
 * itself, so it does not remain on the back stack.
 */
package galvarex.akemiFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //Primera vez?
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        if (prefs.getString("vIDUsuario", "").equals("")) {
            final SharedPreferences.Editor editor = prefs.edit();
            long min = 0;
            long max = 3000000;
            Random r = new Random();
            // nextDouble() lies in [0, 1), so ids range from 0 to 2999999; for example, 0.5 gives
            // 1500000.
            long random_number = (long) (r.nextDouble() * (max - min)) + min;
            editor.putString("vIDUsuario", String.valueOf(random_number));
            editor.putString("vLeer", "1");
            editor.putString("vCalifica", "0");
            editor.putBoolean("dialogoLibre",false);
            editor.putBoolean("suscripcionNovia",false);
            editor.putBoolean("BotStatusWA",false);
            editor.putInt("vPuntos", 0);
            editor.apply();
        }

        startActivity(new Intent(MainActivity.this, ServicioInteres.class));
        finish();
    }
}
