/*
 * Activity screen that, when confirmed, checks the device has a camera and hands off to the custom
 * ZBar scanner activity, closing itself afterwards; cancel and back just close it. Each time it
 * resumes it activates the Facebook app events logger with the app id read from resources.
 */
package br.com.welrenix.better.ultrafarma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.scanner.ZBarScannerActivity;

import com.facebook.appevents.AppEventsLogger;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.leitor_cod_barras_activity)
public class LeitorCodBarras extends Activity {

    Context context;
    String resultado = "";

    String linkOfertaGeral = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Click(R.id.btnOk)
    public void btnOk() {
        // Without a camera, a short toast is shown and this screen stays open.
        if (isCameraAvailable()) {
            chamaLeitor();
        } else {
            Toast.makeText(this, "Para escanear o código é necessário que o aparelho possua camêra.", Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.btnCancelar)
    public void btnCancelar() {
        finish();
    }

    public boolean isCameraAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void chamaLeitor() {
        // LEITOR CODIGO DE BARRAS PERSONALIZADO
        Intent intent = new Intent(this, ZBarScannerActivity.class);
        startActivity(intent);
        // Finishing right after starting the scanner removes this screen from the back stack, so
        // leaving the scanner does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

}
