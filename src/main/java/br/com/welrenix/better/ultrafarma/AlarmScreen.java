package br.com.welrenix.better.ultrafarma;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.welrenix.better.ultrafarma.helper.AlarmDBHelper;
import br.com.welrenix.better.ultrafarma.helper.AlarmManagerHelper;
import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.utils.AlertaUtils;

import java.util.Calendar;

public class AlarmScreen extends Activity {

    public final String TAG = this.getClass().getSimpleName();
    /**
     * 60 * 1000 ms is one minute. After that, the lock-screen flags are cleared and the wake lock
     * is released, even without a dismiss.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;
    private MediaPlayer mPlayer;
    private WakeLock mWakeLock;

    private AlarmDBHelper dbHelper = new AlarmDBHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_screen_activity);

        Bundle b = getIntent().getExtras();
        String name = "";
        int timeHour = 0;
        int timeMinute = 0;
        // id is a field so the click listener can read it. It stays 0 when the intent carries no
        // extras.
        id = 0;

        if (b != null) {
            id = b.getInt("id");
            name = b.getString("name");
            timeHour = b.getInt("timeHour", 0);
            timeMinute = b.getInt("timeMinute", 0);
        }

        TextView tvName = (TextView) findViewById(R.id.alarm_screen_name);
        tvName.setText(name);

        TextView tvTime = (TextView) findViewById(R.id.alarm_screen_time);
        // %02d zero-pads, so 7 and 5 show as "07 : 05".
        tvTime.setText(String.format("%02d : %02d", timeHour, timeMinute));

        Button dismissButton = (Button) findViewById(R.id.alarm_screen_button);
        dismissButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }

                // RECUPERAR ALARME DO DB
                AlarmModel alarme = dbHelper.getAlarm(id);

                // SE O TIPO FOR "CONTINUO"
                if (alarme.getDiasRestantes().equals("CONTÍNUO")) {

                    // The old schedule and row are removed before the replacement is inserted. The
                    // model was already loaded above, so the later steps do not need the row.
                    AlarmManagerHelper.cancelAlarms(AlarmScreen.this, getIntent().getIntExtra("id", 0));
                    dbHelper.deleteAlarm(getIntent().getIntExtra("id", 0));

                    // DADOS DE COMPARAÇÃO DO ALARME
                    Calendar calendarioEditado = AlertaUtils.verificarIntervalo(alarme);
                    // PREENCHER DADOS DO ALARME (CONTINUO)
                    AlarmModel alarmeNovo = atualizarAlarme(calendarioEditado, alarme);
                    // SALVAR NO BD
                    dbHelper.createAlarm(alarmeNovo);
                    // RECUPERAR ULTIMO ALERTA
                    AlarmModel ultimoAlarme = dbHelper.recuperarUltimoAlerta();
                    // The re-created alarm gets a new id. It is read back as the last inserted
                    // alert so that the new row, not the deleted one, is scheduled.
                    AlarmManagerHelper.setAlarms(AlarmScreen.this, ultimoAlarme.getId());

                    // SE O TIPO FOR "DIAS"
                } else {

                    // SE OS DIAS JÁ ESTIVEREM EXPIRADOS
                    if (AlertaUtils.verificarTerminoAlerta(alarme)) {
                        // Once the days are used up, the alarm is only removed and never
                        // rescheduled.
                        AlarmManagerHelper.cancelAlarms(AlarmScreen.this, getIntent().getIntExtra("id", 0));
                        dbHelper.deleteAlarm(getIntent().getIntExtra("id", 0));

                        // SE NÃO
                    } else {

                        // DELETAR ALARME DO DB
                        AlarmManagerHelper.cancelAlarms(AlarmScreen.this, getIntent().getIntExtra("id", 0));
                        dbHelper.deleteAlarm(getIntent().getIntExtra("id", 0));

                        // DADOS DE COMPARAÇÃO DO ALARME
                        Calendar calendarioEditado = AlertaUtils.verificarIntervalo(alarme);
                        // PREENCHER DADOS DO ALARME (DIAS)
                        AlarmModel alarmeNovo = atualizarAlarme(calendarioEditado, alarme);
                        // SALVAR NO BD
                        dbHelper.createAlarm(alarmeNovo);
                        // RECUPERAR ULTIMO ALERTA
                        AlarmModel ultimoAlarme = dbHelper.recuperarUltimoAlerta();
                        AlarmManagerHelper.setAlarms(AlarmScreen.this, ultimoAlarme.getId());
                    }

                }
                finish();
            }
        });

        // The listener only runs on a later click, so mPlayer is set by then. If ringtone setup
        // throws, the error is only printed and the screen still shows.
        mPlayer = new MediaPlayer();

        try {
            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            mPlayer.setDataSource(AlarmScreen.this, ringUri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Runnable releaseWakelock = new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        };

        new Handler().postDelayed(releaseWakelock, WAKELOCK_TIMEOUT);
    }

    int id = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {

        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once and reused. It is acquired only when not held, so repeated
        // resumes do not stack acquisitions.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE), TAG);
        }

        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
            Log.i(TAG, "Wakelock aquired!!");
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Released on every pause. onResume acquires it again.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
    }

    /**
     * Changes and returns the same object it is given, since alarme and alarmeExistente are one
     * reference. Later reads of alarmeExistente therefore already see the new date fields.
     */
    public static AlarmModel atualizarAlarme(Calendar calendario, AlarmModel alarmeExistente) {

        Log.i("atualizarAlarme", "AlarmePARAMETRO = " + alarmeExistente.toString());

        AlarmModel alarme = alarmeExistente;

        // CALCULAR PROXIMO ALERTA
        String proximoAlerta = AlertaUtils.calcularProximoAlerta(alarme);
        // The next alert is computed before the date fields below are overwritten, so it is based
        // on the stored occurrence. Moving it down would change its input.
        alarme.setProximoAlerta(proximoAlerta);

        // CONFIGURANDO DATA E HORA DO ALARME
        alarme.setDay(calendario.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based. For example, March gives 2 and is stored as 3.
        alarme.setMonth(calendario.get(Calendar.MONTH) + 1);
        alarme.setYear(calendario.get(Calendar.YEAR));
        alarme.setTimeHour(calendario.get(Calendar.HOUR_OF_DAY));
        alarme.setTimeMinute(calendario.get(Calendar.MINUTE));
        alarme.setTimeSecond(calendario.get(Calendar.SECOND));

        // CONFIGURANDO PRIMEIRO DIA DA PRIMEIRA OCORRENCIA
        alarme.setDayStart(alarmeExistente.getDayStart());
        alarme.setMonthStart(alarmeExistente.getMonthStart());
        alarme.setYearStart(alarmeExistente.getYearStart());

        //PREENCHER QUANTIDADE DE DIAS QUE RESTAM (SE FOR O CASO)
        if (!alarmeExistente.getDiasRestantes().equals("CONTÍNUO")) {
            // This runs after the date was overwritten, so the remaining days are counted from the
            // new occurrence.
            String diasRestantes = AlertaUtils.calcularDiasRestantes(alarmeExistente);
            alarme.setDiasRestantes(diasRestantes);
        }

        // MES 0 PASSA A SER 1
        if (alarme.getMonth() == 0) {
            alarme.setMonth(1);
        }

        Log.i("atualizarAlarme", "AlarmeParaAtualizar = " + alarme.toString());

        return alarme;
    }

}
