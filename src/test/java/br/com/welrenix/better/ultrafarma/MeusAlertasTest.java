package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.welrenix.better.ultrafarma.helper.AlarmDBHelper;
import br.com.welrenix.better.ultrafarma.helper.AlarmManagerHelper;
import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.utils.AlarmService;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeusAlertasTest {

	Application app;
	AlarmDBHelper db;
	AlarmManager alarmes;
	/**
	 * Next year keeps every chosen date in the future, whatever the run date.
	 */
	int ano = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@Before
	public void preparar() throws Exception {
		Dispositivo.preparar();
		app = RuntimeEnvironment.getApplication();
		db = new AlarmDBHelper(app);
		alarmes = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The default alarm ringtone is registered with a 1000 ms length. Without it the shadow
		// player cannot prepare the sound that AlarmScreen plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private MeusAlertas_ abrirLista() {
		MeusAlertas_ tela = Robolectric.buildActivity(MeusAlertas_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tela;
	}

	private static void escolherData(View campo, int ano, int mes, int dia) {
		campo.performClick();
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, so (ano, 0, 15) means 15 January.
		dialogo.updateDate(ano, mes, dia);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void escolherHora(View campo, int hora, int minuto) {
		campo.performClick();
		TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialogo.updateTime(hora, minuto);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long segundos(int ano, int mes, int dia, int hora, int minuto) {
		Calendar c = Calendar.getInstance();
		// segundos takes a one-based month. For example, segundos(ano, 1, 15, 10, 30) is 15
		// January at 10:30.
		c.set(ano, mes - 1, dia, hora, minuto, 0);
		// The milliseconds left over from getInstance are not cleared, so every comparison is in
		// whole seconds.
		return c.getTimeInMillis() / 1000;
	}

	/** Um alerta gravado e agendado como a tela de alertas faz */
	private AlarmModel gravar(String nome, int intervalo, String dias, int ano, int mes, int dia, int hora) {
		AlarmModel alerta = new AlarmModel();
		alerta.name = nome;
		alerta.intervalo = intervalo;
		alerta.diasRestantes = dias;
		// Weekly repetition is true only for the "CONTÍNUO" marker.
		alerta.repeatWeekly = dias.equals("CONTÍNUO");
		alerta.isEnabled = true;
		// The start, end and current dates are all the same day.
		alerta.Year = alerta.YearStart = alerta.YearEnd = ano;
		alerta.Month = alerta.MonthStart = alerta.MonthEnd = mes;
		alerta.Day = alerta.DayStart = alerta.DayEnd = dia;
		alerta.timeHour = hora;
		db.createAlarm(alerta);
		// The record is read back to get the id the database assigned, which the alarm is keyed
		// by.
		AlarmModel gravado = db.recuperarUltimoAlerta();
		AlarmManagerHelper.setAlarms(app, gravado.getId());
		return gravado;
	}

	@Test
	public void criaAlertaComAlarmeExato() {
		MeusAlertas_ tela = abrirLista();
		// The interval spinner offers 13 choices.
		assertEquals(13, ((Spinner) tela.findViewById(R.id.spinnerIntervalo)).getAdapter().getCount());
		((EditText) tela.findViewById(R.id.edtMedicamento)).setText("Amoxicilina");
		escolherData(tela.findViewById(R.id.tvDataPickerInicioAlerta), ano, 0, 15);
		escolherHora(tela.findViewById(R.id.timePickerAlerta), 10, 30);
		escolherData(tela.findViewById(R.id.tvDataPickerTerminoAlerta), ano, 1, 15);
		tela.findViewById(R.id.btnSalvarAlerta).performClick();

		ScheduledAlarm alarme = shadowOf(alarmes).getNextScheduledAlarm();
		// The first trigger is the start date: picker month 0 is January, so it is 15 January at
		// 10:30.
		assertEquals(segundos(ano, 1, 15, 10, 30), alarme.triggerAtTime / 1000);
		Intent servico = shadowOf(alarme.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), servico.getComponent().getClassName());
		assertEquals("Amoxicilina", servico.getStringExtra("name"));
		assertEquals(db.recuperarUltimoAlerta().getId(), servico.getIntExtra("id", -1));
		assertEquals(10, servico.getIntExtra("timeHour", -1));
		assertEquals(30, servico.getIntExtra("timeMinute", -1));

		AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirmacao).getMessage().toString().contains("Amoxicilina"));
		confirmacao.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MeusAlertas_.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

		View linha = ((LinearLayout) abrirLista().findViewById(R.id.layoutItensPedido)).getChildAt(0);
		assertEquals("Amoxicilina", ((TextView) linha.findViewById(R.id.tvNomeAlerta)).getText().toString());
		// Days remaining count from today to the end date. Picker month 1 is February, so 15
		// February.
		long dias = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(ano, 2, 15));
		assertEquals(String.valueOf(dias), ((TextView) linha.findViewById(R.id.tvDiasRestantes)).getText().toString());
		assertEquals("10:30", ((TextView) linha.findViewById(R.id.tvProximoAlerta)).getText().toString());
	}

	@Test
	public void continuoComInicioFuturoGrava() {
		MeusAlertas_ tela = abrirLista();
		((EditText) tela.findViewById(R.id.edtMedicamento)).setText("Losartana");
		escolherData(tela.findViewById(R.id.tvDataPickerInicioAlerta), ano, 0, 15);
		escolherHora(tela.findViewById(R.id.timePickerAlerta), 8, 0);
		tela.findViewById(R.id.rdBtnContinuo).performClick();
		tela.findViewById(R.id.btnSalvarAlerta).performClick();
		assertEquals("CONTÍNUO", db.recuperarUltimoAlerta().getDiasRestantes());
		// Picking "Contínuo" needs no end date. The alarm fires at the start, 15 January at 08:00.
		assertEquals(segundos(ano, 1, 15, 8, 0), shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void camposInvalidosNaoGravam() {
		MeusAlertas_ tela = abrirLista();
		tela.findViewById(R.id.btnSalvarAlerta).performClick();
		assertEquals(tela.getString(R.string.msg_Favor_Preencher_Nome_Alerta), ShadowToast.getTextOfLatestToast());

		((EditText) tela.findViewById(R.id.edtMedicamento)).setText("Amoxicilina");
		// A start date of yesterday gives the first date error.
		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DAY_OF_MONTH, -1);
		escolherData(tela.findViewById(R.id.tvDataPickerInicioAlerta), ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH),
				ontem.get(Calendar.DAY_OF_MONTH));
		tela.findViewById(R.id.btnSalvarAlerta).performClick();
		assertEquals(tela.getString(R.string.msg_Data_Inicio_Erro_1), ShadowToast.getTextOfLatestToast());

		// A future start still fails with the second message when no end date is picked and
		// Contínuo is not checked.
		escolherData(tela.findViewById(R.id.tvDataPickerInicioAlerta), ano, 0, 15);
		tela.findViewById(R.id.btnSalvarAlerta).performClick();
		assertEquals(tela.getString(R.string.msg_Data_Inicio_Erro_2), ShadowToast.getTextOfLatestToast());

		// getAlarms returns null, not an empty list, when no record exists.
		assertNull(db.getAlarms());
		assertNull(shadowOf(alarmes).getNextScheduledAlarm());
	}

	@Test
	public void modoEdicaoExcluiAlertaEAlarme() {
		gravar("Dipirona", 7, "10", ano, 3, 10, 8);
		MeusAlertas_ tela = abrirLista();
		View linha = ((LinearLayout) tela.findViewById(R.id.layoutItensPedido)).getChildAt(0);
		// The delete button shows only in edit mode.
		assertEquals(View.GONE, linha.findViewById(R.id.btnExcluir).getVisibility());

		tela.findViewById(R.id.btnEditar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		linha = ((LinearLayout) tela.findViewById(R.id.layoutItensPedido)).getChildAt(0);
		assertEquals(View.VISIBLE, linha.findViewById(R.id.btnEdit).getVisibility());
		linha.findViewById(R.id.btnExcluir).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(db.getAlarms());
		assertNull(shadowOf(alarmes).getNextScheduledAlarm());
	}

	@Test
	public void editaAlertaTrocandoOAlarme() {
		abrirLista();
		AlarmModel antigo = gravar("Dipirona", 7, "CONTÍNUO", ano, 3, 10, 8);
		MeusAlertas_ lista = abrirLista();
		lista.findViewById(R.id.btnEditar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((LinearLayout) lista.findViewById(R.id.layoutItensPedido)).getChildAt(0).findViewById(R.id.btnEdit).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertEquals(MeusAlertasDetalhes_.class.getName(), intent.getComponent().getClassName());

		MeusAlertasDetalhes_ detalhes = Robolectric.buildActivity(MeusAlertasDetalhes_.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.intervalo_7),
				((Spinner) detalhes.findViewById(R.id.spinnerIntervalo)).getSelectedItem().toString());
		assertEquals("Dipirona", ((EditText) detalhes.findViewById(R.id.edtMedicamento)).getText().toString());
		// Picker month 3 is April, so the new trigger is 10 April at 21:45.
		escolherData(detalhes.findViewById(R.id.tvDataPickerInicioAlerta), ano, 3, 10);
		escolherHora(detalhes.findViewById(R.id.timePickerAlerta), 21, 45);
		detalhes.findViewById(R.id.btnEditar).performClick();

		assertEquals(app.getString(R.string.msg_Alerta_Atualizado_Com_Sucesso), ShadowToast.getTextOfLatestToast());
		List<AlarmModel> gravados = db.getAlarms();
		assertEquals(1, gravados.size());
		// Saving an edit stores the record under a new id and leaves exactly one alarm scheduled.
		assertTrue(gravados.get(0).getId() != antigo.getId());
		assertEquals(21, gravados.get(0).getTimeHour());
		assertEquals(1, shadowOf(alarmes).getScheduledAlarms().size());
		assertEquals(segundos(ano, 4, 10, 21, 45), shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals(MeusAlertas_.class.getName(), shadowOf(detalhes).getNextStartedActivity().getComponent().getClassName());

		MeusAlertasDetalhes_ outra = Robolectric.buildActivity(MeusAlertasDetalhes_.class,
				MeusAlertasDetalhes_.intent(app).alarmExtra(gravados.get(0)).get()).setup().get();
		outra.findViewById(R.id.btnCancelar).performClick();
		assertTrue(outra.isFinishing());
		assertEquals(MeusAlertas_.class.getName(), shadowOf(outra).getNextStartedActivity().getComponent().getClassName());
	}

	private ActivityController<AlarmScreen> tocar() {
		Intent servico = shadowOf(shadowOf(alarmes).getNextScheduledAlarm().operation).getSavedIntent();
		// The service is started with the saved intent, as if the alarm had fired.
		Robolectric.buildService(AlarmService.class, servico).create().startCommand(0, 1);
		Intent tela = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmScreen.class.getName(), tela.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmScreen.class, tela).setup();
	}

	@Test
	public void alarmeTocaMostraOAlertaEORearmeAgenda() {
		AlarmModel alerta = gravar("Losartana", 7, "CONTÍNUO", ano, 5, 1, 9);
		ActivityController<AlarmScreen> controle = tocar();
		AlarmScreen tela = controle.get();
		assertEquals("Losartana", ((TextView) tela.findViewById(R.id.alarm_screen_name)).getText().toString());
		// The hour is shown with two digits and spaces around the colon.
		assertEquals("09 : 00", ((TextView) tela.findViewById(R.id.alarm_screen_time)).getText().toString());
		MediaPlayer toque = ReflectionHelpers.getField(tela, "mPlayer");
		assertTrue(toque.isPlaying());
		tela.onBackPressed();
		// Destroying the screen must release the player, which reaches END.
		controle.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(toque).getState());

		AlarmManagerHelper.cancelAlarms(app, alerta.getId());
		assertNull(shadowOf(alarmes).getNextScheduledAlarm());
		// A broadcast carrying "ID" re-arms the alarm for that record. The trigger returns to the
		// start date and hour.
		app.sendBroadcast(new Intent(app, AlarmManagerHelper.class).putExtra("ID", alerta.getId()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(segundos(ano, 5, 1, 9, 0), shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime / 1000);
	}

	private AlarmModel dispensar() {
		tocar().get().findViewById(R.id.alarm_screen_button).performClick();
		List<AlarmModel> gravados = db.getAlarms();
		// Null means that dismissing deleted the only record.
		if (gravados == null) {
			return null;
		}
		assertEquals(1, gravados.size());
		return gravados.get(0);
	}

	@Test
	public void dispensarContinuoReagendaUmaHoraDepois() {
		// With an interval of 1, dismissing moves the hour from 10 to 11 on the same day.
		gravar("Insulina", 1, "CONTÍNUO", 2026, 12, 20, 10);
		AlarmModel proximo = dispensar();
		assertEquals("20/12/2026 11", proximo.getDay() + "/" + proximo.getMonth() + "/" + proximo.getYear() + " " + proximo.getTimeHour());
		assertEquals(segundos(2026, 12, 20, 11, 0), shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime / 1000);
		db.deleteAlarm(proximo.getId());

		// On 31 January, one hour later stays on the 31st. The month does not roll over.
		gravar("Insulina", 1, "CONTÍNUO", 2027, 1, 31, 10);
		proximo = dispensar();
		assertEquals("31/1/2027 11", proximo.getDay() + "/" + proximo.getMonth() + "/" + proximo.getYear() + " " + proximo.getTimeHour());
		assertEquals(segundos(2027, 1, 31, 11, 0), shadowOf(alarmes).getNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void dispensarAlertaVencidoOExclui() {
		// The dates are in 2020, already past, with 3 days left. Dismissing deletes the record and
		// leaves no alarm scheduled.
		gravar("Antibiótico", 1, "3", 2020, 1, 10, 23);
		assertNull(dispensar());
		assertNull(shadowOf(alarmes).getNextScheduledAlarm());
	}
}
