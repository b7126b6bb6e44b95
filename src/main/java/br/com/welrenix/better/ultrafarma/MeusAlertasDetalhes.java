/*
 * Screen for editing an existing medication alert that arrives as the alarmExtra extra. onCreate
 * copies the alert's start date, end date and time into private fields. The @AfterViews methods
 * show those values and wire the clickable text views to the dialogs with ids 999, 888 and 777,
 * whose listeners write the user's picks back into the same fields. The edit button checks the
 * fields and then replaces the alert: it cancels its scheduled alarms, deletes its row, inserts a
 * new row built from the fields and schedules the newly inserted row. The bottom bar, the side
 * drawer and the product search box lead to other screens.
 */
package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.adapter.CustomDrawerAdapter;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;
import br.com.welrenix.better.ultrafarma.helper.AlarmDBHelper;
import br.com.welrenix.better.ultrafarma.helper.AlarmManagerHelper;
import br.com.welrenix.better.ultrafarma.helper.HeaderHelper;
import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.object.Intervalo;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.utils.AlertaUtils;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import com.facebook.appevents.AppEventsLogger;

import es.ixvatro.sdk.MSConversionTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.meus_alertas_detalhes_activity)
@SuppressLint("SimpleDateFormat")
public class MeusAlertasDetalhes extends Activity implements ListFragment.OnURLSelectedListener{

	@ViewById
	EditText edtMedicamento;
	@ViewById
	AutoCompleteTextView edtBuscaProduto;
	@ViewById
	TextView timePickerAlerta;
	@ViewById
	TextView tvDataPickerInicioAlerta;
	@ViewById
	TextView tvDataPickerTerminoAlerta;
	@ViewById
	Button btnEditar;
	@ViewById
	Spinner spinnerIntervalo;
	
	@ViewById
    DrawerLayout drawer_layout_meusAlertasDetalhes;
    @ViewById
    ListView left_drawer_meusAlertasDetalhes;
    @ViewById
    LinearLayout llCorFndBtnHome;
    @ViewById
    LinearLayout llCorFndBtnLocalizador;
    @ViewById
    LinearLayout llCorFndBtnAlertas;
    @ViewById
    ImageView ivBgBtnLoja;
    @ViewById
	RadioButton rdBtnContinuo;
    @ViewById
    ImageView imgViewLupa;
	
	
	/**
	 * Must be present before onCreate runs, because onCreate reads it with no null check; a
	 * missing extra would throw NullPointerException there.
	 */
	@Extra
	AlarmModel alarmExtra;

	/**
	 * End-date parts of the alert. Months are kept 1-based (January = 1), while the pickers and
	 * Calendar use 0-based months, so each boundary adds or subtracts 1.
	 */
	private int anoTerAlarmeSelec;
	private int mesTerAlarmeSelec;
	private int diaTerAlarmeSelec;
	public Calendar calendarAtual;
	private AlarmModel alarmDetails;
	/**
	 * Start time and start date parts, seeded from alarmExtra and replaced by the time and
	 * start-date dialogs; seconds are never edited and keep the stored value.
	 */
	private int horaIniAlarmeSelec;
	private int minIniAlarmeSelec;
	private int segIniAlarmeSelec;
	private int anoIniAlarmeSelec;
	private int mesIniAlarmeSelec;
	private int diaIniAlarmeSelec;

	private AlarmDBHelper dbHelper = new AlarmDBHelper(this);
	/**
	 * Begins as an empty Intervalo and is replaced whenever the spinner reports a selection;
	 * updateModelFromLayout saves its id.
	 */
	public Intervalo intervaloEscolhido = new Intervalo();
	public SimpleDateFormat sdf;

	/**
	 * Starts true and changes only in the end-date listener, so an end date that was never
	 * re-picked counts as valid in btnAtualizar.
	 */
	public boolean dataTerminoValida = true;

	DrawerLayout mDrawerLayout;
    CustomDrawerAdapter adapter;
    List<DrawerItem> dataList;
    
    HeaderHelper headerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reports a conversion each time the activity is created, including re-creation after a
		// rotation.
		MSConversionTracker.reportConversion(MeusAlertasDetalhes.this, "IXVATRO_CONVERSION_ID", 1);
		
		dataList = new ArrayList<DrawerItem>();
        dataList.add(new DrawerItem("Message"));
        
        headerHelper = new HeaderHelper();

		alarmDetails = new AlarmModel();

		// Seeds the editable fields from the incoming alert so that saving without touching a
		// dialog keeps the stored values.
		anoIniAlarmeSelec = alarmExtra.getYearStart();
		mesIniAlarmeSelec = alarmExtra.getMonthStart();
		diaIniAlarmeSelec = alarmExtra.getDayStart();
		anoTerAlarmeSelec = alarmExtra.getYearEnd();
		mesTerAlarmeSelec = alarmExtra.getMonthEnd();
		diaTerAlarmeSelec = alarmExtra.getDayEnd();
		horaIniAlarmeSelec = alarmExtra.getTimeHour();
		minIniAlarmeSelec = alarmExtra.getTimeMinute();
		segIniAlarmeSelec = alarmExtra.getTimeSecond();

		// Runs in onCreate, before the @AfterViews methods; it depends on alarmExtra already being
		// injected.
		popularSpinnerIntervalo();
	}

	@SuppressLint("NewApi")
	@AfterViews
	void initialize() {
		drawer_layout_meusAlertasDetalhes.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        left_drawer_meusAlertasDetalhes.setAdapter(adapter);
		
        edtMedicamento.setTextColor(getResources().getColor(R.color.branco));
        edtMedicamento.setText(alarmExtra.getName());
        
		// %02d pads single digits, so day 5 becomes "05"; four-digit years pass through unchanged.
		String dayFormat = 	String.format(Locale.US, "%02d", alarmExtra.getDayStart());
		String mesFormat = 	String.format(Locale.US, "%02d", alarmExtra.getMonthStart());
		String anoFormat = 	String.format(Locale.US, "%02d", alarmExtra.getYearStart());
		tvDataPickerInicioAlerta.getResources().getColor(R.color.branco);
		tvDataPickerInicioAlerta.setTextColor(getResources().getColor(R.color.branco));
		tvDataPickerInicioAlerta.setText(dayFormat + "/" + mesFormat + "/" + anoFormat);
		
		String horaFormat = String.format(Locale.US, "%02d", alarmExtra.getTimeHour());
		String minutoFormat = String.format(Locale.US, "%02d", alarmExtra.getTimeMinute());
		timePickerAlerta.setTextColor(getResources().getColor(R.color.branco));
		timePickerAlerta.setText(horaFormat + ":" + minutoFormat);
        
        llCorFndBtnAlertas.setBackground(getResources().getDrawable(R.color.azul_fundo));
        ivBgBtnLoja.setBackground(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_off));
		
		// A weekly-repeating alert is shown as continuous, with a placeholder in place of an end
		// date; the stored end-date fields are left as they were.
		if(alarmExtra.isRepeatWeekly())
		{
			tvDataPickerTerminoAlerta.setText("--/--/----");
			rdBtnContinuo.setChecked(true);
		}
		
		else{
			rdBtnContinuo.setChecked(false);
			String dayFormatEnd = 	String.format(Locale.US, "%02d", alarmExtra.getDayEnd());
			String mesFormatEnd = 	String.format(Locale.US, "%02d", alarmExtra.getMonthEnd());
			String anoFormatEnd = 	String.format(Locale.US, "%02d", alarmExtra.getYearEnd());
			tvDataPickerTerminoAlerta.setText(dayFormatEnd + "/" + mesFormatEnd + "/" + anoFormatEnd);
		}
		
		tvDataPickerTerminoAlerta.setTextColor(getResources().getColor(R.color.branco));
		
		Log.i("alarmExtra", "alarmExtra = " + alarmExtra);
		
		headerHelper.setAutoCompleteText(edtBuscaProduto, this, this);
        edtBuscaProduto.setTextColor(getResources().getColor(R.color.branco));
	}
	
		//		INICIALIZA OS CONTEUDOS DE DATA E HORA
		private DatePickerDialog.OnDateSetListener myDateInicioListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are 0-based, so a picked month index of 2 is stored and shown as
			// 3.
			showDateInicio(year, month+1, day);
		}
	};
	private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			showtime(hour, minute);
		}
	};
	
	private DatePickerDialog.OnDateSetListener myDateTerminoListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// These locals shadow the calendarAtual and sdf fields, so the fields are not touched
			// here.
			Calendar calendarAtual = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );

			/*Data Atual*/
			int anoHoje = calendarAtual.get( Calendar.YEAR );
			int mesHoje = calendarAtual.get( Calendar.MONTH ) + 1;
			int diaHoje = calendarAtual.get( Calendar.DAY_OF_MONTH );

			String anoHojeString = String.valueOf(anoHoje);
			String mesHojeString = String.valueOf(mesHoje);
			String diaHojeString = String.valueOf(diaHoje);


			/*Data Termino Alerta*/
			int diaTerminoAlerta = day;
			int anoTerminoAlerta = year;
			int mesTerminoAlerta = month + 1;

			String diaTerminoAlertaString = String.valueOf(diaTerminoAlerta);
			String mesTerminoAlertaString = String.valueOf(mesTerminoAlerta);
			String anoTerminoAlertaString = String.valueOf(anoTerminoAlerta);

			try {
				// The strings are not zero-padded (for example "…-3-5"), which the MM and dd
				// patterns still parse. Building both values from day parts only drops the time of
				// day, so the comparison is by calendar day.
				Date dateAtual =  sdf.parse(anoHojeString + "-" + mesHojeString + "-"+ diaHojeString);
				Date dateTerminoAlerta = sdf.parse(anoTerminoAlertaString + "-" + mesTerminoAlertaString + "-" + diaTerminoAlertaString);

				// An end date equal to today is rejected with a toast, and neither the display nor
				// the stored end fields change.
				if (dateAtual.equals(dateTerminoAlerta)) {

					Toast.makeText(getApplicationContext(), getString(R.string.msg_Data_Termino_Erro_1), Toast.LENGTH_LONG).show();
					dataTerminoValida = false;
				//Se a data atual for apos a data de termino
				} else if (dateAtual.after(dateTerminoAlerta)) {
					Toast.makeText(getApplicationContext(), getString(R.string.msg_Data_Termino_Erro_1), Toast.LENGTH_LONG).show();
					showDateTermino(year, month+1, day);
					dataTerminoValida = false;
				//Se a data atual for antes da data de termino
				} else if (dateAtual.before(dateTerminoAlerta)) {
					showDateTermino(year, month+1, day);
					dataTerminoValida = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		// The pickers open at the alert's stored values and not at later picks. Managed dialogs
		// from showDialog are created once per id and then reused, so reopening a dialog shows its
		// last state. Any other id returns null.
		if ( id == 999 )
			return new DatePickerDialog(this, myDateInicioListener, alarmExtra.getYearStart(), alarmExtra.getMonthStart()-1, alarmExtra.getDayStart());
		else if ( id == 888 )
			return new TimePickerDialog(this, myTimeListener, alarmExtra.getTimeHour(), alarmExtra.getTimeMinute(), true);
		else if ( id == 777 )
			return new DatePickerDialog(this, myDateTerminoListener, alarmExtra.getYearEnd(), alarmExtra.getMonthEnd()-1, alarmExtra.getDayEnd());

		return null;
	}

	//		VERIFICA SE FOI CLICADO E DA O COMANDO PARA EXIBIR OS DIALOGOS REFERENTES
	@AfterViews
	public void DataPickerInicioAlertaListenerOnButton (){

		tvDataPickerInicioAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate (v);
			}
		});
	}

	@AfterViews
	public void TimePickerInicioAlertaListenerOnButton (){

		timePickerAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTime (v);
			}
		});
	}

	@AfterViews
	public void DataPickerTerminoAlertaListenerOnButton (){

		// Picking an end date implies the alert is no longer continuous, so the radio button is
		// cleared before the dialog opens.
		tvDataPickerTerminoAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rdBtnContinuo.setChecked(false);
				setDate2 (v);
			}
		});
	}


	//		EXIBE A DATA E HORA ESCOLHIDAS NOS CAMPOS E GUARDA OS VALORES
	private void showDateInicio(int year, int month, int day) {
		String dayFormat = 	String.format(Locale.US, "%02d", day);
		String mesFormat = 	String.format(Locale.US, "%02d", month);
		String anoFormat = 	String.format(Locale.US, "%02d", year);
		// Updates both the label and the start-date fields that btnAtualizar and
		// updateModelFromLayout read.
		tvDataPickerInicioAlerta.setText(dayFormat + "/" + mesFormat + "/" + anoFormat);
		anoIniAlarmeSelec = year;
		mesIniAlarmeSelec = month;
		diaIniAlarmeSelec = day;
	}
	private void showDateTermino(int year, int month, int day) {
		String dayFormatEnd = 	String.format(Locale.US, "%02d", day);
		String mesFormatEnd = 	String.format(Locale.US, "%02d", month);
		String anoFormatEnd = 	String.format(Locale.US, "%02d", year);
		tvDataPickerTerminoAlerta.setText(dayFormatEnd + "/" + mesFormatEnd + "/" + anoFormatEnd);
		tvDataPickerTerminoAlerta.getResources().getColor(R.color.branco);
		anoTerAlarmeSelec = year;
		mesTerAlarmeSelec = month;
		diaTerAlarmeSelec = day;

	}
	private void showtime(int hour, int minute) {
		String horaFormat = String.format(Locale.US, "%02d", hour);
		String minutoFormat = String.format(Locale.US, "%02d", minute);
		timePickerAlerta.setText(horaFormat + ":" + minutoFormat);
		timePickerAlerta.getResources().getColor(R.color.branco);
		horaIniAlarmeSelec = hour;
		minIniAlarmeSelec = minute;
	}


	/**
	 * Each of these three methods only opens the managed dialog that matches an id handled in
	 * onCreateDialog.
	 */
	public void setDate(View view) {
		showDialog(999);
	}

	public void setTime(View view) {
		showDialog(888);
	}

	public void setDate2(View view) {
		showDialog(777);
	}

	//        INICIA ACTIVITY QUANDO IMBUTIDA DENTRO DE UM BOTAO
	@Click(R.id.ibtnCodBar)
	public void btnCodBarras() {
		LeitorCodBarras_.intent(this).start();
	}
	
    @SuppressLint("NewApi")
    @Click(R.id.llBtnHome)
    public void btnHome() {
    	// Each bottom-bar handler highlights its own button, starts the target screen and finishes
    	// this one, so the edit screen does not stay on the back stack.
    	llCorFndBtnHome.setBackground(getResources().getDrawable(R.color.azul_fundo));
        MainActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.llBtnMeusAlertas)
    public void btnMeusAlertas() {
    	MeusAlertas_.intent(this).start();
        finish();
    }
    
    @Click(R.id.btnLojaVirtual)
    public void btnLojaVirtual() {
    	ivBgBtnLoja.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_on));
		LojaVirtual_.intent(this).urlExtra("http://www.loja.example").start();
        finish();
    }

    @SuppressLint("NewApi")
    @Click(R.id.llBtnlocalizador)
    public void btnLocalizador() {
    	llCorFndBtnLocalizador.setBackground(getResources().getDrawable(R.color.azul_fundo));
    	Localizador_.intent(this).start();
        finish();
    }

    @Click(R.id.ibtnMais)
    public void btnMais() {
    	open();
    }
    
    public void open(){
		drawer_layout_meusAlertasDetalhes.openDrawer(left_drawer_meusAlertasDetalhes);
	}

	@Click(R.id.rdBtnContinuo)
	public void rdBtnContinuo() {
		// Checking it only swaps the end-date label for the placeholder; the end-date fields keep
		// their values and are still saved by updateModelFromLayout.
		if(rdBtnContinuo.isChecked())
			tvDataPickerTerminoAlerta.setText("--/--/----");
		else
			rdBtnContinuo.setChecked(false);
	}

	@Click(R.id.btnEditar)
	public void btnAtualizar() {
		if (verificarCamposOk()) {
			// The checks run in this order and stop at the first failure: empty name, start time
			// already past, start day after end day when not continuous, end date marked invalid
			// by the picker when not continuous.
			Calendar currentDate = Calendar.getInstance();

			Calendar cal = Calendar.getInstance();
			// The month is converted back to 0-based for Calendar. For example, a stored start of
			// 08:00 today checked at 09:00 compares below now and gets the first error toast.
			cal.set(anoIniAlarmeSelec, mesIniAlarmeSelec - 1, diaIniAlarmeSelec, horaIniAlarmeSelec, minIniAlarmeSelec, segIniAlarmeSelec);

			// Data hora menor que atual. ERROR
			if (cal.compareTo(currentDate) < 0) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_Data_Inicio_Erro_1), Toast.LENGTH_LONG).show();
			}
			else if (!rdBtnContinuo.isChecked() && !verificaDtIniDtFimValida()) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_Data_Inicio_Erro_2), Toast.LENGTH_LONG).show();
			}
			else if (dataTerminoValida || rdBtnContinuo.isChecked()) {
				setAlarm(cal);
			}
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_Data_Termino_Erro_1), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Click(R.id.btnCancelar)
	public void btnCancelar() {
		// Cancel and Back both return to the alert list instead of popping the back stack.
		finish();
		MeusAlertas_.intent(this).start();
	}

	@Override
	public void  onBackPressed() {
		finish();
		MeusAlertas_.intent(this).start();
	}

	private void setAlarm(Calendar targetCal) {
		// The old alert's scheduled alarms are cancelled before its row is deleted, so nothing
		// stays scheduled for a row that no longer exists.
		AlarmManagerHelper.cancelAlarms(this, alarmExtra.getId());
		dbHelper.deleteAlarm(alarmExtra.id);
        
		// The edit is saved as a new row, so the alert's id changes. The row read back as the most
		// recently stored alert is the one scheduled.
		updateModelFromLayout();
		dbHelper.createAlarm(alarmDetails);
		AlarmModel ultimoAlarme = dbHelper.recuperarUltimoAlerta();
		AlarmManagerHelper.setAlarms(this, ultimoAlarme.getId());

		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_Alerta_Atualizado_Com_Sucesso), Toast.LENGTH_LONG).show();
		MeusAlertas_.intent(this).start();
		finish();
	}

	@UiThread
	public void popularSpinnerIntervalo() {

		// Puts the alert's current interval first, then every other interval. For example, with
		// interval ids 1, 2 and 3 and a stored interval of 2, the spinner lists 2, 1, 3, so the
		// default first position keeps the previous choice.
		List<Intervalo> listaIntervalos = dbHelper.getIntervalos();
		List<Intervalo> listaIntervaloEscolhido = new ArrayList<Intervalo>();

		//pega o Alerta selecionado no alarmExtra e retorna o objeto inteiro com base no ID
		Intervalo intervaloEscolhidoAnteriormente = dbHelper.getIntervalo(alarmExtra.getIntervalo());
		listaIntervaloEscolhido.add(intervaloEscolhidoAnteriormente);

		List<Intervalo> listaIntervaloAux = new ArrayList<Intervalo>();

		//Remove o intervalo que ja foi escolhido anteriormente da lista geral de intervalos
		for (Intervalo item : listaIntervalos)
			if (item.getIdIntervalo() == intervaloEscolhidoAnteriormente.getIdIntervalo()) {
				listaIntervaloAux.add(item);
			}

			for (Intervalo item : listaIntervaloAux)
				listaIntervalos.remove(item);

			listaIntervaloEscolhido.addAll(listaIntervalos);

			// Creating adapter for spinner
			ArrayAdapter<Intervalo> dataAdapter = new ArrayAdapter<Intervalo>(this, R.layout.spinner_item, listaIntervaloEscolhido);
			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			spinnerIntervalo.setAdapter(dataAdapter);
	}

	@AfterViews
	public void addListenerOnSpinnerItemSelectionIntervalo() {
		spinnerIntervalo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the whole Intervalo object, not the position, because the spinner's order
				// differs from the database list.
				intervaloEscolhido = (Intervalo) parent.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Fills the shared alarmDetails instance, which setAlarm then inserts. It must run only after
	 * btnAtualizar's checks, since it saves the end-date fields as they are.
	 */
	private void updateModelFromLayout() {
		alarmDetails.timeMinute = minIniAlarmeSelec;
		alarmDetails.timeHour = horaIniAlarmeSelec;
		alarmDetails.timeSecond = segIniAlarmeSelec;
		alarmDetails.name = edtMedicamento.getText().toString();
		alarmDetails.repeatWeekly = rdBtnContinuo.isChecked();

		// Marks all seven weekdays as repeating days, whatever the alert was before.
		alarmDetails.setRepeatingDay(0, true);
		alarmDetails.setRepeatingDay(1, true);
		alarmDetails.setRepeatingDay(2, true);
		alarmDetails.setRepeatingDay(3, true);
		alarmDetails.setRepeatingDay(4, true);
		alarmDetails.setRepeatingDay(5, true);
		alarmDetails.setRepeatingDay(6, true);

		//INICIO
		alarmDetails.Day = diaIniAlarmeSelec;
		alarmDetails.Month = mesIniAlarmeSelec;
		alarmDetails.Year = anoIniAlarmeSelec;
		alarmDetails.isEnabled = true;
		//TERMINO
		alarmDetails.DayEnd = diaTerAlarmeSelec;
		alarmDetails.MonthEnd = mesTerAlarmeSelec;
		alarmDetails.YearEnd = anoTerAlarmeSelec;
		alarmDetails.intervalo = intervaloEscolhido.getIdIntervalo();
		// Runs after the start, end and interval fields are set, so whichever of them
		// calcularDiasRestantes reads are current. Continuous alerts store a fixed label instead.
		alarmDetails.diasRestantes = rdBtnContinuo.isChecked() ? "CONTÍNUO" : AlertaUtils.calcularDiasRestantes(alarmDetails);

		String hourFormart = String.format(Locale.US, "%02d", alarmDetails.getTimeHour());
		String minuteFormart = String.format(Locale.US, "%02d", alarmDetails.getTimeMinute());
		// Built from the alert's time, so 7 h and 5 min give "07:05".
		alarmDetails.proximoAlerta = hourFormart + ":" + minuteFormart;
		//INICIO
		alarmDetails.DayStart = diaIniAlarmeSelec;
		alarmDetails.MonthStart = mesIniAlarmeSelec;
		alarmDetails.YearStart = anoIniAlarmeSelec;
	}

	public boolean verificarCamposOk() {
		boolean valido = true;

		// Only an empty name is rejected; a name made of spaces passes.
		if (edtMedicamento.getText().toString().length() <= 0){
			Toast.makeText(getApplicationContext(), getString(R.string.msg_Favor_Preencher_Nome_Alerta), Toast.LENGTH_LONG).show();
			valido = false;
		}
		return valido;
	}

	private boolean verificaDtIniDtFimValida() {

		boolean isValida = true;
		sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		/*DATA INICIO*/
		String diaIniString = String.valueOf(diaIniAlarmeSelec);
		String mesIniString = String.valueOf(mesIniAlarmeSelec);
		String anoIniString = String.valueOf(anoIniAlarmeSelec);

		/*DATA FIM*/
		String diaTerString = String.valueOf(diaTerAlarmeSelec);
		String mesTerString = String.valueOf(mesTerAlarmeSelec);
		String anoTerString = String.valueOf(anoTerAlarmeSelec);

		try {
			// Returns false only when the start day falls strictly after the end day. The same day
			// is valid, and a parse failure is logged and leaves the result true.
			Date dateInicio = sdf.parse(anoIniString + "-" + mesIniString+ "-" + diaIniString);
			Date dateTermino =  sdf.parse(anoTerString + "-" + mesTerString + "-"+ diaTerString);

			//Se a data de inicio for apos a data de termino
			if (!dateInicio.equals(dateTermino) && !dateInicio.before(dateTermino) && dateInicio.after(dateTermino))
				isValida = false;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isValida;
	}
	
	//	RESPONSAVEL POR RETORNAR AO CLICAR EM UM PRODUTO DA LISTA
		@Override
		public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {
			
			// ofertas and produtos are taken to be parallel lists. A URL missing from ofertas
			// gives index -1, and get then throws IndexOutOfBoundsException.
			int index = ofertas.indexOf(URL);
			Produto produtoBusca = produtos.get(index);
			
			String linkFormat = Utils.tratarLinkOferta(produtoBusca.getLink());
			
			LojaVirtual_.intent(this).urlExtra(linkFormat).start();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reports an app activation to the Facebook SDK each time the screen resumes, using
			// the app id from resources.
			AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
		}

}
