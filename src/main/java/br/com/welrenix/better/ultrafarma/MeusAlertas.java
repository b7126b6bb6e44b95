/*
 * Lets the user create medication reminders, and list, edit or delete the saved ones. Picking a
 * start date, a start time and an end date fills int fields through the show* methods.
 * btnSalvarAlerta checks those fields, updateModelFromLayout copies them and the chosen interval
 * into one AlarmModel, and setAlarm stores it with AlarmDBHelper, schedules it by id with
 * AlarmManagerHelper and then restarts the screen. The saved list is read from the database,
 * sorted by start date and time, and drawn as inflated rows in layoutItensPedido.
 * btnEditarAcionado switches those rows between details and edit/delete buttons, and it is passed
 * on as an intent extra when the screen restarts.
 */
package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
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
import android.widget.ScrollView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.meus_alertas_activity)
@SuppressLint({ "NewApi", "SimpleDateFormat", "InflateParams" })
public class MeusAlertas extends Activity implements ListFragment.OnURLSelectedListener {

	@ViewById
	ImageView imgViewLupa;
	@ViewById
	TextView timePickerAlerta, tvDataPickerInicioAlerta, tvDataPickerTerminoAlerta;
	@ViewById
	EditText edtMedicamento;
	@ViewById
	LinearLayout llCorFndBtnHome, llCorFndBtnLocalizador, llCorFndBtnAlertas, 
		llAlertasGravadosDetalhe, layoutItensPedido;
	@ViewById
	AutoCompleteTextView edtBuscaProduto;
	@ViewById
	Button btnEditar;
	@ViewById
	Spinner spinnerIntervalo;
	@ViewById
	RadioButton rdBtnContinuo;
	@ViewById
	ScrollView scrollTela;
	@ViewById
	ImageView ivBgBtnLoja;

	// True while the rows show edit and delete buttons instead of details. It is read from the
	// intent extra in onCreate and flipped by btnEditar.
	private boolean btnEditarAcionado = false;
	// Built while the activity instance is constructed, with the activity itself as the context.
	private AlarmDBHelper dbHelper = new AlarmDBHelper(this);
	// Replaced by the spinner listener on each selection. Until then it is an empty Intervalo, and
	// updateModelFromLayout reads its id.
	public Intervalo intervaloEscolhido = new Intervalo();
	private Calendar calendar;		
	// mHour, mMinute, mDay, mMonth and mYear hold the moment of onCreate. They seed the pickers
	// and the initial labels, and mMonth is zero-based as Calendar returns it.
	private int mHour;
	private int mMinute;
	private int mDay, mMonth, mYear;
	// Picked start date and time and picked end date, with months 1-based because every caller of
	// the show* methods adds 1 first. The start seconds stay at 0.
	private int diaIniAlarmeSelec, mesIniAlarmeSelec, anoIniAlarmeSelec,  horaIniAlarmeSelec, 
					minIniAlarmeSelec, segIniAlarmeSelec, diaTerAlarmeSelec, mesTerAlarmeSelec, anoTerAlarmeSelec; 	
	// Recreated on each end-date pick and used only to compare the picked day with today.
	public Calendar calendarAtual;
	// One model instance that updateModelFromLayout overwrites before every save.
	private AlarmModel alarmDetails;
	// Alarms as loaded from the database and then sorted. A row's index in the layout is its
	// position in this list, which the delete and edit handlers rely on.
	private List<AlarmModel> meusAlertasArray;
	public SimpleDateFormat sdf;
	// Set to false when the last picked end date is before today. btnSalvarAlerta refuses to save
	// a non-continuous alarm while it is false.
	public boolean dataTerminoValida = true;	
    @ViewById
 	DrawerLayout drawer_layout_meusAlertas;
    @ViewById
    ListView left_drawer_meusAlertas;
    // These fields feed the side drawer. dataList is filled in onCreate and wrapped by adapter in
    // initialize.
    HeaderHelper headerHelper;
    DrawerLayout mDrawerLayout;
    List<DrawerItem> dataList;
    CustomDrawerAdapter adapter;

	// Runs before the layout views are injected. It only prepares values and starts the loading of
	// the spinner and the list, which are @UiThread methods that the generated subclass dispatches
	// to the main thread.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MSConversionTracker.reportConversion(this, "YOUR_IXVATRO_APP_ID",1);
		
		// Restores edit mode when setAlarm's dialog relaunches this screen with the extra set.
		btnEditarAcionado = getIntent().getBooleanExtra("btnEditarAcionado", false);
		
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);	

		alarmDetails = new AlarmModel();
		
		// The start time is stored with zero seconds, so the alarm falls on the whole minute.
		segIniAlarmeSelec = 0;
		
		popularSpinnerIntervalo();
		showAlertas(btnEditarAcionado); 		
		
		// The drawer gets a single entry. The adapter that displays it is created in initialize.
		dataList = new ArrayList<DrawerItem>();	 
		dataList.add(new DrawerItem("Message"));	
		headerHelper =  new HeaderHelper();
	}

	@Override
    public void onBackPressed(){
    	// Back closes this screen without any other navigation.
    	this.finish();
    }
		
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 999) {
			return new DatePickerDialog(this, myDateInicioListener, mYear, mMonth, mDay);
		}
		if (id == 888) {
			return new TimePickerDialog(this, myTimeListener, mHour, mMinute, true);	
		}
		if (id == 777) {
			return new DatePickerDialog(this, myDateTerminoListener, mYear, mMonth, mDay);
		}
		return null;
	}
	
	@AfterViews
	public void DataPickerInicioAlertaListenerOnButton() {
		tvDataPickerInicioAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate(v);
			}
		});
	}
	
	@AfterViews
	public void TimePickerInicioAlertaListenerOnButton() {
		timePickerAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTime(v);
			}
		});
	}
	
	@AfterViews
	public void DataPickerTerminoAlertaListenerOnButton() {
		tvDataPickerTerminoAlerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an end date cancels continuous mode, so the save checks then compare the
				// start and end dates.
				rdBtnContinuo.setChecked(false);
				setDate2(v);
			}
		});
	}
	
	private DatePickerDialog.OnDateSetListener myDateInicioListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker gives a zero-based month. Adding 1 gives the 1-based month that the
			// selection fields use.
			showDateInicio(year, month + 1, day);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			showtime(hourOfDay, minute);
		}
	};
	
	// Checks the picked end date against today at day precision. Both are formatted as
	// year-month-day text and parsed with the same pattern, so the time of day is dropped from the
	// comparison.
	private DatePickerDialog.OnDateSetListener myDateTerminoListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			calendarAtual = Calendar.getInstance();
			sdf = new SimpleDateFormat("yyyy-MM-dd");			
			int anoHoje, mesHoje, diaHoje, anoTerminoAlerta, mesTerminoAlerta, diaTerminoAlerta;
			String anoHojeString, mesHojeString, diaHojeString, anoTerminoAlertaString, mesTerminoAlertaString, diaTerminoAlertaString;
			anoHoje = calendarAtual.get(Calendar.YEAR);
			mesHoje = calendarAtual.get(Calendar.MONTH) + 1;
			diaHoje = calendarAtual.get(Calendar.DAY_OF_MONTH);
			anoHojeString = String.valueOf(anoHoje);
			mesHojeString = String.valueOf(mesHoje);
			diaHojeString = String.valueOf(diaHoje);
			anoTerminoAlerta = year;
			mesTerminoAlerta = month + 1;
			diaTerminoAlerta = day;
			anoTerminoAlertaString = String.valueOf(anoTerminoAlerta);
			mesTerminoAlertaString = String.valueOf(mesTerminoAlerta);
			diaTerminoAlertaString = String.valueOf(diaTerminoAlerta);

				try {
				    Date dateAtual = sdf.parse(anoHojeString + "-" + mesHojeString + "-" + diaHojeString);
				    Date dateTerminoAlerta = sdf.parse(anoTerminoAlertaString + "-" + mesTerminoAlertaString + "-" + diaTerminoAlertaString);				    
				    // The label shows the picked date in all three cases, and only the flag
				    // differs. Picking yesterday shows the error toast and displays that date, but
				    // sets the flag to false. Today or a later day sets it to true. If parsing
				    // fails, the flag keeps its earlier value.
				    if (dateAtual.equals(dateTerminoAlerta)) {
						showDateTermino(year, month + 1, day);
						dataTerminoValida =true;
					} else if (dateAtual.after(dateTerminoAlerta)) {
						Toast.makeText(getApplicationContext(), getString(R.string.msg_Data_Termino_Erro_1), Toast.LENGTH_LONG).show();
						showDateTermino(year, month + 1, day);
						dataTerminoValida =false;
					} else if (dateAtual.before(dateTerminoAlerta)) {
						showDateTermino(year, month + 1, day);
						dataTerminoValida =true;
					}
				} catch (ParseException e) {
				    e.printStackTrace();
				} 
		}
	};
	
	// Builds the drawer and fills the start date, start time and end date labels with the onCreate
	// moment. It also hooks the header product search and marks the alerts tab as the active one.
	@AfterViews
	protected void initialize(){
		drawer_layout_meusAlertas.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);		
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item,dataList);
		left_drawer_meusAlertas.setAdapter(adapter);
		edtMedicamento.setTextColor(getResources().getColor(R.color.branco));
		// The show* methods expect 1-based months, so the zero-based mMonth is shifted here.
		showDateInicio(mYear, mMonth + 1, mDay);
		showtime(mHour, mMinute);
		showDateTermino(mYear, mMonth + 1, mDay);
		headerHelper.setAutoCompleteText(edtBuscaProduto, this,this);		
		edtBuscaProduto.setTextColor(getResources().getColor(R.color.branco));
		llCorFndBtnAlertas.setBackground(this.getResources().getDrawable(R.color.azul_fundo));
		ivBgBtnLoja.setBackground(this.getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_off));
		
		// Hides the bottom bar while the soft keyboard takes more than 15% of the screen
		final View activityRootView = drawer_layout_meusAlertas;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener( 
			new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() { 
		            Rect r = new Rect(); 
		            activityRootView.getWindowVisibleDisplayFrame(r); 
		            int screenHeight = activityRootView.getRootView().getHeight(); 
		            // The gap between the root view height and the bottom of the visible window
		            // frame is taken as the keyboard height. For example, with a 2000 px root and
		            // a frame bottom at 1500, the gap is 500, which is above 300 (15%), so the bar
		            // is hidden.
		            int keypadHeight = screenHeight - r.bottom; 
		            Log.d("KEYBOARD","keypadHeight = "+keypadHeight); 
		            if (keypadHeight > screenHeight * 0.15) { 
		               findViewById(R.id.rlBotoesBottom).setVisibility(View.GONE); 
		            } else {
		            	findViewById(R.id.rlBotoesBottom).setVisibility(View.VISIBLE); 
		            }
		        } 
		    }
		);
	}
	
	// Shows the date as dd/MM/yyyy and records it as the alarm start. For example, day 5 and month
	// 3 become "05/03/" followed by the year. The %02d pattern leaves a four-digit year unchanged.
	private void showDateInicio(int year, int month, int day) {
		String dayFormat = String.format(Locale.US, "%02d", day);
		String mesFormat = String.format(Locale.US, "%02d", month);
		String anoFormat = String.format(Locale.US, "%02d", year);		
		tvDataPickerInicioAlerta.setText(new StringBuilder().append(dayFormat).append("/").append(mesFormat).append("/").append(anoFormat));
		tvDataPickerInicioAlerta.getResources().getColor(R.color.branco);
		tvDataPickerInicioAlerta.setTextColor(getResources().getColor(R.color.branco));
		anoIniAlarmeSelec = year;
		mesIniAlarmeSelec = month;
		diaIniAlarmeSelec = day;
	}

	// Same formatting as showDateInicio, but it writes the end-date label and the end fields that
	// verificaDtIniDtFimValida and updateModelFromLayout read.
	private void showDateTermino(int year, int month, int day) {
		String dayFormatEnd = String.format(Locale.US, "%02d", day);
		String mesFormatEnd = String.format(Locale.US, "%02d", month);
		String anoFormatEnd = String.format(Locale.US, "%02d", year);
		tvDataPickerTerminoAlerta.setText(new StringBuilder().append(dayFormatEnd).append("/").append(mesFormatEnd).append("/").append(anoFormatEnd));		
		tvDataPickerTerminoAlerta.getResources().getColor(R.color.branco);
		tvDataPickerTerminoAlerta.setTextColor(getResources().getColor(R.color.branco));
		anoTerAlarmeSelec = year;
		mesTerAlarmeSelec = month;
		diaTerAlarmeSelec = day;
	}
	
	// Shows the time as HH:mm, so 9 and 5 become "09:05", and records the hour and minute of the
	// start.
	private void showtime(int hour,int minute) {	
		String horaFormat = String.format(Locale.US, "%02d", hour);
		String minutoFormat = String.format(Locale.US, "%02d", minute);		
		timePickerAlerta.setText(new StringBuilder().append(horaFormat).append(":").append(minutoFormat));		
		timePickerAlerta.getResources().getColor(R.color.branco);
		timePickerAlerta.setTextColor(getResources().getColor(R.color.branco));
		horaIniAlarmeSelec = hour;
		minIniAlarmeSelec = minute;
	}
	
	// setDate, setTime and setDate2 only open the managed dialogs built by onCreateDialog.
	public void setDate(View view) {
		showDialog(999);
	}
	
	public void setTime(View view) {
		showDialog(888);
	}
	
	public void setDate2(View view) {
		showDialog(777);
	}

	@Click(R.id.rdBtnContinuo)
	public void rdBtnContinuo(){
		// Checking continuous mode only replaces the end label with dashes. The end date fields
		// keep their last picked values, and they are still copied into the model when saving.
		if (rdBtnContinuo.isChecked()) {
			tvDataPickerTerminoAlerta.setText("--/--/----");
		} else {
			rdBtnContinuo.setChecked(false);
		}
	}
	
	@Click(R.id.btnCodBarras)
	public void btnCodBarras(){
		// Opens the barcode scanner on top of this screen without finishing it.
		LeitorCodBarras_.intent(this).start();
	}
	
	@Click(R.id.llHome)
	public void btnHome(){
		llCorFndBtnHome.setBackground(this.getResources()
				.getDrawable(R.color.azul_fundo));	
		getIntent();
		// FLAG_ACTIVITY_CLEAR_TOP returns to a running MainActivity and closes the screens above
		// it. This screen then finishes itself as well.
		MainActivity_.intent(this)
		   .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		   .start();
		this.finish();
	}
	
	@Click(R.id.llLoja)
	public void btnLojaVirtual(){
		ivBgBtnLoja.setImageDrawable(this.getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_on));
		// Opens the virtual store screen at a fixed start page and closes this one.
		LojaVirtual_.intent(this).urlExtra("http://www.pharmacy-shop.example").start();
		this.finish();
	}
	
	@Click(R.id.llLocalizador)
	public void btnLocalizador(){
		llCorFndBtnLocalizador.setBackground(this.getResources().getDrawable(R.color.azul_fundo));
		Localizador_.intent(this).start();
		this.finish();		
	}
	
	@Click(R.id.llMais)
	public void btnMais(){
		// Opens the side drawer built in initialize.
		open();
	}
	
    public void open() {
    	drawer_layout_meusAlertas.openDrawer(left_drawer_meusAlertas);
    }
	
	@Click(R.id.btnEditar)
	public void btnEditar(){
		if (btnEditarAcionado == false) {
			btnEditar.setText("OK");
			layoutItensPedido.removeAllViews();
			btnEditarAcionado = true;
			showAlertas(btnEditarAcionado);
			scrollTela.fullScroll(ScrollView.FOCUS_DOWN);
		} else {
			btnEditar.setText("EDITAR");
			layoutItensPedido.removeAllViews();	
			btnEditarAcionado = false;
			showAlertas(btnEditarAcionado);
			scrollTela.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	
	@UiThread
	protected void showAlertas(boolean btnEditar) {		
		meusAlertasArray = dbHelper.getAlarms();
		layoutItensPedido.removeAllViewsInLayout();		
		if (meusAlertasArray != null) {			
			ordenarAlarms();			
			montarLinearLayout(btnEditar);			
		}
	}
	
	@Click(R.id.btnSalvarAlerta)
	public void btnSalvarAlerta(){
		if (verificarCamposOk() == true){			
			Calendar currentDate = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();		
			// Calendar months are zero-based, hence the -1. The fields not set here, such as the
			// milliseconds, keep the current instant's values. So a start at the current minute
			// has zero seconds, compares as earlier than now and is rejected as past.
			cal.set(anoIniAlarmeSelec, mesIniAlarmeSelec - 1, diaIniAlarmeSelec, horaIniAlarmeSelec, minIniAlarmeSelec, segIniAlarmeSelec);
			
			if (cal.compareTo(currentDate) < 0) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_Data_Inicio_Erro_1), Toast.LENGTH_LONG).show();
			} else if (rdBtnContinuo.isChecked() == false && verificaDtIniDtFimValida() == false) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_Data_Inicio_Erro_2), Toast.LENGTH_LONG).show();
			}  else if (dataTerminoValida == true || rdBtnContinuo.isChecked()){
				setAlarm(cal);					
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_Data_Termino_Erro_1), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// Fills the model, inserts it, and reads back the newest alarm to get its database id for
	// scheduling. The OK button relaunches this screen with the current mode and finishes this
	// instance, so the list is rebuilt with the new alarm.
	private void setAlarm(Calendar targetCal) {		
		updateModelFromLayout();
		dbHelper.createAlarm(alarmDetails);
		AlarmModel ultimoAlarme = dbHelper.recuperarUltimoAlerta();	     	    
	    AlarmManagerHelper.setAlarms(this, ultimoAlarme.getId());
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.fixo_Atencao);
	    builder.setMessage(getString(R.string.msg_Alerta_Dialog_1) + " -> " + ultimoAlarme.getName() + " - " + getString(R.string.msg_Alerta_Dialog_2));
	    builder.setNeutralButton(R.string.fixo_Ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	             MeusAlertas_.intent(MeusAlertas.this).extra("btnEditarAcionado", btnEditarAcionado).start();
	            MeusAlertas.this.finish();
	         }
	     });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@UiThread
	public void popularSpinnerIntervalo() {
		List<Intervalo> listaIntervalos = dbHelper.getIntervalos();
		
		if (listaIntervalos.isEmpty()){
			listaIntervalos = adicionarIntervalosFixos(listaIntervalos);
		}

		ArrayAdapter<Intervalo> dataAdapter = new ArrayAdapter<Intervalo>(this, R.layout.spinner_item, listaIntervalos);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerIntervalo.setAdapter(dataAdapter);
    }
	
	@AfterViews
	public void addListenerOnSpinnerItemSelectionIntervalo() {
		spinnerIntervalo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				// Stores the selected interval object. Its id is what updateModelFromLayout saves.
				intervaloEscolhido = (Intervalo) parent.getSelectedItem();		
	    	} 
			@Override
	    	public void onNothingSelected(AdapterView<?> parent) {
	    	}
	    });
	}
	
	// Copies the picked values into alarmDetails before it is inserted. All seven repeating days
	// are set on, and repeatWeekly mirrors the continuous option.
	private void updateModelFromLayout() {
		alarmDetails.timeMinute = minIniAlarmeSelec;
		alarmDetails.timeHour = horaIniAlarmeSelec;
        alarmDetails.timeSecond = segIniAlarmeSelec;
        alarmDetails.name = edtMedicamento.getText().toString();
        alarmDetails.repeatWeekly = rdBtnContinuo.isChecked();
        alarmDetails.setRepeatingDay(0, true);
        alarmDetails.setRepeatingDay(1, true);
        alarmDetails.setRepeatingDay(2, true);
        alarmDetails.setRepeatingDay(3, true);
        alarmDetails.setRepeatingDay(4, true);
        alarmDetails.setRepeatingDay(5, true);
        alarmDetails.setRepeatingDay(6, true);
        alarmDetails.Day = diaIniAlarmeSelec;
        alarmDetails.Month = mesIniAlarmeSelec;
        alarmDetails.Year = anoIniAlarmeSelec;
        alarmDetails.isEnabled = true;
        alarmDetails.DayEnd = diaTerAlarmeSelec;
    	alarmDetails.MonthEnd = mesTerAlarmeSelec;
    	alarmDetails.YearEnd = anoTerAlarmeSelec;
    	// Only the id of the chosen interval is kept in the model.
    	alarmDetails.intervalo = intervaloEscolhido.getIdIntervalo();

		String diasRestantes;   
    	// A continuous alarm gets fixed text in place of a day count. Otherwise AlertaUtils
    	// computes the count from the model, whose start and end fields have already been set
    	// above.
    	if (rdBtnContinuo.isChecked() == true) {
    		diasRestantes = "CONTÍNUO";
    	} else {
    		diasRestantes = AlertaUtils.calcularDiasRestantes(alarmDetails);
    	}
    	
        alarmDetails.diasRestantes = diasRestantes;
		String hourFormart = String.format(Locale.US, "%02d", alarmDetails.getTimeHour());
		String minuteFormart = String.format(Locale.US, "%02d", alarmDetails.getTimeMinute());
        // The next-alert text is the start time as HH:mm, built from the values the model now
        // holds.
        String proximoAlerta = new StringBuilder().append(hourFormart).append(":").append(minuteFormart).toString();
        alarmDetails.proximoAlerta = proximoAlerta;
        alarmDetails.DayStart = diaIniAlarmeSelec;
        alarmDetails.MonthStart = mesIniAlarmeSelec;
        alarmDetails.YearStart = anoIniAlarmeSelec;
	}
	
	// Inserts thirteen intervals with ids 1 to 13 and names taken from string resources. It then
	// returns a fresh read of the table, so the list passed in is discarded.
	public List<Intervalo> adicionarIntervalosFixos(List<Intervalo> listaIntervalos) {
			Intervalo intervaloExemplo1 = new Intervalo();
			intervaloExemplo1.setIdIntervalo(1);
			intervaloExemplo1.setNomeIntervalo(getString(R.string.intervalo_1));
		    dbHelper.inserirIntervalo(intervaloExemplo1);			
			Intervalo intervaloExemplo2 = new Intervalo();
			intervaloExemplo2.setIdIntervalo(2);
			intervaloExemplo2.setNomeIntervalo(getString(R.string.intervalo_2));
		    dbHelper.inserirIntervalo(intervaloExemplo2);			
			Intervalo intervaloExemplo3 = new Intervalo();
			intervaloExemplo3.setIdIntervalo(3);
			intervaloExemplo3.setNomeIntervalo(getString(R.string.intervalo_3));
		    dbHelper.inserirIntervalo(intervaloExemplo3);			
			Intervalo intervaloExemplo4 = new Intervalo();
			intervaloExemplo4.setIdIntervalo(4);
			intervaloExemplo4.setNomeIntervalo(getString(R.string.intervalo_4));
		    dbHelper.inserirIntervalo(intervaloExemplo4);			
			Intervalo intervaloExemplo5 = new Intervalo();
			intervaloExemplo5.setIdIntervalo(5);
			intervaloExemplo5.setNomeIntervalo(getString(R.string.intervalo_5));
		    dbHelper.inserirIntervalo(intervaloExemplo5);			
			Intervalo intervaloExemplo6 = new Intervalo();
			intervaloExemplo6.setIdIntervalo(6);
			intervaloExemplo6.setNomeIntervalo(getString(R.string.intervalo_6));
		    dbHelper.inserirIntervalo(intervaloExemplo6);			
			Intervalo intervaloExemplo7 = new Intervalo();
			intervaloExemplo7.setIdIntervalo(7);
			intervaloExemplo7.setNomeIntervalo(getString(R.string.intervalo_7));
		    dbHelper.inserirIntervalo(intervaloExemplo7);			
			Intervalo intervaloExemplo8 = new Intervalo();
			intervaloExemplo8.setIdIntervalo(8);
			intervaloExemplo8.setNomeIntervalo(getString(R.string.intervalo_8));
		    dbHelper.inserirIntervalo(intervaloExemplo8);			
			Intervalo intervaloExemplo9 = new Intervalo();
			intervaloExemplo9.setIdIntervalo(9);
			intervaloExemplo9.setNomeIntervalo(getString(R.string.intervalo_9));
		   dbHelper.inserirIntervalo(intervaloExemplo9);			
			Intervalo intervaloExemplo10 = new Intervalo();
			intervaloExemplo10.setIdIntervalo(10);
			intervaloExemplo10.setNomeIntervalo(getString(R.string.intervalo_10));
		    dbHelper.inserirIntervalo(intervaloExemplo10);
			Intervalo intervaloExemplo11 = new Intervalo();
			intervaloExemplo11.setIdIntervalo(11);
			intervaloExemplo11.setNomeIntervalo(getString(R.string.intervalo_11));
		    dbHelper.inserirIntervalo(intervaloExemplo11);			
			Intervalo intervaloExemplo12 = new Intervalo();
			intervaloExemplo12.setIdIntervalo(12);
			intervaloExemplo12.setNomeIntervalo(getString(R.string.intervalo_12));
		    dbHelper.inserirIntervalo(intervaloExemplo12);
			Intervalo intervaloExemplo13 = new Intervalo();
			intervaloExemplo13.setIdIntervalo(13);
			intervaloExemplo13.setNomeIntervalo(getString(R.string.intervalo_13));
		    dbHelper.inserirIntervalo(intervaloExemplo13);
		  
		   listaIntervalos = dbHelper.getIntervalos();
		   
		   return listaIntervalos; 
	}	
	
	// The only required field is the reminder name. Any text, even spaces, passes, and an empty
	// name shows a toast and returns false.
	public boolean verificarCamposOk (){
		boolean camposOk = true;
				
		if (edtMedicamento.getText().toString().length() <= 0){
			Toast.makeText(getApplicationContext(), getString(R.string.msg_Favor_Preencher_Nome_Alerta), Toast.LENGTH_LONG).show();
			camposOk = false;
		}
		return camposOk;
	}
	
	// Sorts meusAlertasArray in place by start date and time. Each alarm is first turned into text
	// such as "<year>-3-7 8:5", with no zero padding, and parsed by Utils.stringToDateDb into a
	// list that runs parallel to the unsorted order.
	protected void ordenarAlarms() {
		ArrayList<Date> arrayDate = new ArrayList<Date>();		

		for (int index = 0; index < meusAlertasArray.size(); index++) {
			AlarmModel alarme = meusAlertasArray.get(index);
			String dataString = alarme.getYear() + "-" + alarme.getMonth() + "-" + alarme.getDay() 
					+  " " + alarme.getTimeHour() + ":" + alarme.getTimeMinute();
		    Date dataDate = Utils.stringToDateDb(dataString); 
		    arrayDate.add(dataDate);
		}
		
		// Sorting moves elements in meusAlertasArray. The comparator therefore finds each alarm's
		// position in this unsorted copy, which stays aligned with arrayDate.
		final List<AlarmModel> alarmes = new ArrayList<AlarmModel>(meusAlertasArray);
		Collections.sort(meusAlertasArray, new Comparator<AlarmModel>() { 
		    public int compare(AlarmModel o1, AlarmModel o2) {
		        return arrayDate.get(alarmes.indexOf(o1)).compareTo(arrayDate.get(alarmes.indexOf(o2)));
		    }
		});
	}
	
	public void montarLinearLayout(boolean btnEditar) {
		// Inflates one row per alarm, in sorted order, and appends it to layoutItensPedido. The
		// delete handler captures the row index in a final local, while the edit handler reads it
		// back from the button's tag.
		for (int index = 0; index < meusAlertasArray.size(); index++) {
			AlarmModel alarme = meusAlertasArray.get(index);

			View rowAlertaGravado = LayoutInflater.from(this).inflate(R.layout.item_meus_alertas_gravados, null);
			rowAlertaGravado.setTag(index);
			final int posicaoDelete = index;
			
			Button btnExcluir = (Button) rowAlertaGravado.findViewById(R.id.btnExcluir);
			Button btnEdit = (Button) rowAlertaGravado.findViewById(R.id.btnEdit);
			btnEdit.setTag(index);
			TextView tvNomeAlerta = (TextView) rowAlertaGravado.findViewById(R.id.tvNomeAlerta);
			TextView tvDiasRestantes = (TextView) rowAlertaGravado.findViewById(R.id.tvDiasRestantes);
			TextView tvProximoAlerta = (TextView) rowAlertaGravado.findViewById(R.id.tvProximoAlerta);
			
			tvNomeAlerta.setText(alarme.getName());
			tvDiasRestantes.setText(alarme.getDiasRestantes());
			tvProximoAlerta.setText(alarme.getProximoAlerta());
			
			// If injection left this view null, it is looked up in the activity's view hierarchy
			// before its visibility is set.
			if (llAlertasGravadosDetalhe == null) {
				llAlertasGravadosDetalhe = (LinearLayout) findViewById(R.id.llAlertasGravadosDetalhe);
			}
			
			// Edit mode shows the edit and delete buttons and hides the remaining-days text, the
			// next-alert text and the details area. List mode does the reverse.
			if (btnEditar == true) {
				btnEdit.setVisibility(View.VISIBLE);
				btnExcluir.setVisibility(View.VISIBLE);
				tvDiasRestantes.setVisibility(View.GONE);
				tvProximoAlerta.setVisibility(View.GONE);
				llAlertasGravadosDetalhe.setVisibility(View.GONE);
			} else {
				btnEdit.setVisibility(View.GONE);
				btnExcluir.setVisibility(View.GONE);
				tvDiasRestantes.setVisibility(View.VISIBLE);
				tvProximoAlerta.setVisibility(View.VISIBLE);
				llAlertasGravadosDetalhe.setVisibility(View.VISIBLE);
			}
			
			layoutItensPedido.addView(rowAlertaGravado);	
			
		     btnExcluir.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	                	alertDialogExcluirOcorr(posicaoDelete);
	                }
	            });
		     btnEdit.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	    				// Falls back to position 0 when the tag is not an Integer. The details
	    				// screen gets the alarm at that position in the sorted list, and this
	    				// screen closes.
	    				int position = 0;
	    				if (v.getTag() instanceof Integer) {
	    					position = (Integer) v.getTag();
	    				}
	    				MeusAlertasDetalhes_.intent(MeusAlertas.this)
	    						.alarmExtra(meusAlertasArray.get(position)).start();
	    				MeusAlertas.this.finish();
	                }
	            });
		}		
	}
	
	// Returns false only when the start date is strictly after the end date. For example, a start
	// on day 10 and an end on day 9 of the same month fails. An equal day passes, and a parse
	// error leaves the result true.
	private boolean verificaDtIniDtFimValida() {
		boolean valida = true;
		String anoIniString, mesIniString, diaIniString, anoTerminoString, mesTerminoString, diaTerminoString;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
						
		diaIniString = String.valueOf(diaIniAlarmeSelec);
		mesIniString = String.valueOf(mesIniAlarmeSelec);
		anoIniString = String.valueOf(anoIniAlarmeSelec);
		
		diaTerminoString = String.valueOf(diaTerAlarmeSelec);
		mesTerminoString = String.valueOf(mesTerAlarmeSelec);
		anoTerminoString = String.valueOf(anoTerAlarmeSelec);
		
		try {
		    Date dateInicio = sdf.parse(anoIniString + "-" + mesIniString + "-" + diaIniString);
		    Date dateTermino = sdf.parse(anoTerminoString + "-" + mesTerminoString + "-" + diaTerminoString);		    
		    if ((dateInicio.equals(dateTermino) || dateInicio.before(dateTermino))) {
				
		    } else if (dateInicio.after(dateTermino)) {
		    	valida = false;
		    }
		} catch (ParseException e) {
		    e.printStackTrace();
		}	    
		return valida;
	}

	// The alarm is reloaded from the database by the id of the row at pos, so the dialog and the
	// deletion use the stored record.
	private void alertDialogExcluirOcorr(final int pos) {	
		AlarmModel alertaBuscar = meusAlertasArray.get(pos);
		final AlarmModel alertaEncontrado = dbHelper.getAlarm(alertaBuscar.getId());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle(getResources().getString(R.string.fixo_Excluir_Alerta));  
		builder.setMessage(getResources().getString(R.string.msg_Excluir_Alerta) + alertaEncontrado.getName() + "  ?  ");  
		builder.setPositiveButton(R.string.fixo_Sim, new DialogInterface.OnClickListener() {  

			@Override  
			public void onClick(DialogInterface dialog, int id) {
				// Cancels the scheduled alarm before deleting its database row. The screen stays
				// in edit mode, and showAlertas rereads the database to redraw the list.
				AlarmManagerHelper.cancelAlarms(getApplicationContext(), alertaEncontrado.getId());
				dbHelper.deleteAlarm(alertaEncontrado.getId());				
				meusAlertasArray.remove(pos);
				showAlertas(true);
			}  
		});  
		builder.setNegativeButton(R.string.fixo_Nao, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();
			}  
		});  
		AlertDialog alert = builder.create();    
		alert.show();
	}

	
	@Override
	public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {
		// ofertas and produtos are parallel lists, and the product is found at the position of the
		// selected URL in ofertas. The store screen opens on top of this one.
		int index = ofertas.indexOf(URL);
        Produto produtoBusca = produtos.get(index);   
        String linkFormat = Utils.tratarLinkOferta(produtoBusca.getLink());
		LojaVirtual_.intent(this).urlExtra(linkFormat).start();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports an app activation to the Facebook app events logger with the app id from
		// resources, each time the screen resumes.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
	}
}
