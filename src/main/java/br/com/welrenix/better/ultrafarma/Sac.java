package br.com.welrenix.better.ultrafarma;

import android.app.Activity;

import org.androidannotations.annotations.EActivity;

/** Tela do SAC (Serviço de Atendimento ao Consumidor) */
@EActivity(R.layout.sac_activity)
public class Sac extends Activity {
}
