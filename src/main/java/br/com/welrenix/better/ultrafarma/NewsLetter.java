/*
 * Newsletter signup screen: the user enters name, surname, sex, email, birth date, state and city,
 * and the form is validated and posted to a web service. onCreate prepares today's date, the
 * drawer items and the state list, and the @AfterViews methods wire the views once they are
 * injected. Tapping sign-up runs verificarCamposOk, then buscarDadosEnvia copies the form into
 * userData, and sendUser posts it on a background thread. updateUi then toasts the result, held in
 * envio, on the UI thread. The bottom-bar buttons and search suggestions open other screens, and
 * most of them finish this one.
 */
package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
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
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.adapter.CustomDrawerAdapter;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;
import br.com.welrenix.better.ultrafarma.helper.HeaderHelper;
import br.com.welrenix.better.ultrafarma.model.WebServiceModel;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.object.User;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import com.facebook.appevents.AppEventsLogger;

import es.ixvatro.sdk.MSConversionTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParserException;

@EActivity(R.layout.news_letter_activity)
@SuppressLint("NewApi")
public class NewsLetter extends Activity implements ListFragment.OnURLSelectedListener {

	@ViewById
	DrawerLayout drawer_layout_newsletter;
	@ViewById
	ListView left_drawer_newsletter;
	@ViewById
	LinearLayout llCorFndBtnHome, llCorFndBtnAlertas, llCorFndBtnLocalizador, llCorFndBtnMais;
	@ViewById
	ImageView ivBgBtnLoja;
	@ViewById
	AutoCompleteTextView edtBuscaProduto;
	@ViewById
	EditText edtNome, edtSobrenome, edtEmail, edtCidade;
	@ViewById
	RadioButton rdBtnMasculino, rdBtnFeminino;
	@ViewById
	Button btnInscreverSe;
	@ViewById
	Spinner spinnerSelecioneEstado;
	@ViewById
	TextView tvDataNascimento;
	
	public DrawerLayout mDrawerLayout;
	public CustomDrawerAdapter adapter;
	public List<DrawerItem> dataList;
	
	public User userData = new User();
	
	/**
	 * Today's date, read once in onCreate; it seeds the picker dialog and the first date shown.
	 * mMonth keeps Calendar's zero-based month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private Calendar calendar;
	
	HeaderHelper headerHelper;
	
	public WebServiceModel wModel;
	
	public String estadoEscolhido;
	
	/**
	 * The birth date last shown, with a one-based month; buscarDadosEnvia sends exactly these
	 * values.
	 */
	private int anoDataNasc, mesDataNasc, diaDataNasc;
	
	/**
	 * Set by sendUser from the web service result and read by updateUi to choose the success or
	 * error toast.
	 */
	public boolean envio = true;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Reports an install or open conversion to the tracking SDK each time the activity is
		// created.
		MSConversionTracker.reportConversion(this, "IXVATRO_CONVERSION_ID", 1);

		// current date
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		dataList = new ArrayList<DrawerItem>();
		dataList.add(new DrawerItem("Message"));

		headerHelper = new HeaderHelper();

		wModel = new WebServiceModel();

		// The @UiThread annotation routes this call through the UI thread rather than running it
		// inline, so the spinner it fills is expected to be injected by the time it runs.
		popularSpinnerEstado();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Must match the id passed to showDialog in setDate; any other id yields no dialog.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based, so January arrives as 0 and is shown and stored as
			// 1.
			showDate(year, month + 1, day);
		}
	};

	public void addListenerOnButton() {

		tvDataNascimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setDate(v);
			}

		});

	}

	@AfterViews
	protected void initialize() {
		edtNome.setTextColor(getResources().getColor(R.color.branco));
		edtSobrenome.setTextColor(getResources().getColor(R.color.branco));
		edtEmail.setTextColor(getResources().getColor(R.color.branco));
		edtCidade.setTextColor(getResources().getColor(R.color.branco));

		// Pre-fills the birth date with today, converting Calendar's zero-based month. This also
		// sets the stored birth date, so submitting without picking a date sends today's date.
		showDate(mYear, mMonth + 1, mDay);

		// add a click listener to the date field
		addListenerOnButton();

		// Adds the edge shadow for a drawer opening from the start side.
		drawer_layout_newsletter.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Set the adapter for the list view
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);

		left_drawer_newsletter.setAdapter(adapter);

		// Highlights the "Mais" tab, because this screen is reached through that tab's menu.
		llCorFndBtnMais.setBackground(getResources().getDrawable(R.color.azul_fundo));
		ivBgBtnLoja.setBackground(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_off));

		headerHelper.setAutoCompleteText(edtBuscaProduto, NewsLetter.this, this);
		edtBuscaProduto.setTextColor(getResources().getColor(R.color.branco));

	}

	// display the given date
	private void showDate(int year, int month, int day) {
		// Shows the date as day/month/year with no zero padding, e.g. day 5 and month 3 give
		// "5/3/" followed by the year.
		tvDataNascimento.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
		tvDataNascimento.getResources().getColor(R.color.branco);
		tvDataNascimento.setTextColor(getResources().getColor(R.color.branco));

		anoDataNasc = year;
		mesDataNasc = month;
		diaDataNasc = day;
	}

	// On click show datepicker dialog
	public void setDate(View view) {
		showDialog(999);
	}

	public void open() {
		drawer_layout_newsletter.openDrawer(left_drawer_newsletter);
	}

	@Click(R.id.btnCodBarras)
	public void btnCodBarras() {
		LeitorCodBarras_.intent(this).start();
		finish();
	}

	@Click(R.id.btnInscreverSe)
	public void btnInscreverSe() {
		// Validation reports its own failures by toast, so nothing more is shown here when it
		// returns false.
		if(verificarCamposOk()){
			if(Utils.isNetworkAvaliable(getApplicationContext())){
				//envia
				buscarDadosEnvia();
				// sendUser runs in the background, so the activity finishes without waiting for
				// the reply. The result toast uses the application context, which keeps it valid
				// after this screen is gone.
				finish();
			}else{
				Toast.makeText(this, getString(R.string.msg_Errro_Conexao_Internet2),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Click(R.id.btnHome)
	public void btnHome() {
		llCorFndBtnHome.setBackground(getResources().getDrawable(R.color.azul_fundo));
		getIntent();
		// CLEAR_TOP returns to an existing main activity in the task and drops the activities
		// above it, instead of stacking a new copy.
		MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
		finish();
	}
	
	@Click(R.id.btnMeusAlertas)
	public void btnMeusAlertas() {
		llCorFndBtnAlertas.setBackground(getResources().getDrawable(R.color.azul_fundo));
		MeusAlertas_.intent(this).start();
		finish();
	}
	@Click(R.id.imgBtnLojaVirtual)
	public void imgBtnLojaVirtual() {
		ivBgBtnLoja.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_on));
		LojaVirtual_.intent(this).urlExtra("http://www.loja-virtual.example").start();
		finish();
	}

	@Click(R.id.btnLocalizador)
	public void btnLocalizador() {
		llCorFndBtnLocalizador.setBackground(getResources().getDrawable(R.color.azul_fundo));
		Localizador_.intent(this).start();
		finish();
	}

	@Click(R.id.btnMais)
	public void btnMais() {
		open();
	}
	
	@UiThread
	public void popularSpinnerEstado(){

		//Array of choices
		List<String> listaEstados = gerarEstados();

		//Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, listaEstados);

		//Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//Attach data adapter to spinner
		spinnerSelecioneEstado.setAdapter(dataAdapter);
	}

	@AfterViews
	public void addListenerOnSpinnerItemSelectionEstado() {
		spinnerSelecioneEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stores the chosen label text, not its position. Validation compares this text
				// against the placeholder's string.
				estadoEscolhido = (String) parent.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public boolean verificarCamposOk(){
		boolean camposOk=false;
		// Checks the fields in form order and stops at the first failure. It shows that field's
		// error toast and focuses it; the sex choice gets no focus. It returns true only if every
		// check passes.
		if(edtNome.getText().toString().length() > 0){
			if(edtSobrenome.getText().toString().length() > 0){
				if(rdBtnFeminino.isChecked() || rdBtnMasculino.isChecked()){
					if(edtEmail.getText().toString().length() > 0 && isValidEmail(edtEmail.getText().toString())){
						// Position 0 of the state list is the "select" placeholder, so choosing it
						// counts as no state chosen.
						if(!estadoEscolhido.equals(getString(R.string.estado_0_Selecione))){
							if(edtCidade.getText().toString().length() > 0){
								//Se chegou aqui todos os campos ta tudo certo
								camposOk = true;
							}else{
								Toast.makeText(getApplicationContext(),  getString(R.string.msg_Cidade_Invalida), Toast.LENGTH_LONG).show();
								edtCidade.requestFocus();
							}
						}else{
							Toast.makeText(getApplicationContext(),  getString(R.string.msg_Estado_Invalido), Toast.LENGTH_LONG).show();
							spinnerSelecioneEstado.requestFocus();
						}
					}else{
						Toast.makeText(getApplicationContext(),  getString(R.string.msg_Email_Invalido), Toast.LENGTH_LONG).show();
						edtEmail.requestFocus();
					}
				}else{
					Toast.makeText(getApplicationContext(),  getString(R.string.msg_Sexo_Invalido), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(),  getString(R.string.msg_SobreNome_Invalido), Toast.LENGTH_LONG).show();
				edtSobrenome.requestFocus();
			}
		}else{
			Toast.makeText(getApplicationContext(),  getString(R.string.msg_Nome_Invalido), Toast.LENGTH_LONG).show();
			edtNome.requestFocus();
		}
		return camposOk;
	}

	public static final boolean isValidEmail(CharSequence target) {
		// Null or empty input fails here before the platform email pattern, which must match the
		// whole text.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	@CheckedChange(R.id.rdBtnMasculino)
	public void rdBtnMasculino(){
		// The two buttons are kept mutually exclusive here. Checking one clears the other, and
		// clearing does not cascade back because each handler acts only when its own button is
		// checked.
		if(rdBtnMasculino.isChecked()){
			rdBtnFeminino.setChecked(false);
		}
	}

	@CheckedChange(R.id.rdBtnFeminino)
	public void rdBtnFeminino(){
		if(rdBtnFeminino.isChecked()){
			rdBtnMasculino.setChecked(false);
		}
	}

	public List<String> gerarEstados(){
		// Gives 28 entries: the placeholder at position 0, then 27 states in fixed order. The
		// spinner shows them in this order.
		List<String> listaEstados = new ArrayList<String>();
		listaEstados.add(getString(R.string.estado_0_Selecione));
		listaEstados.add(getString(R.string.estado_1_Acre));
		listaEstados.add(getString(R.string.estado_2_Alagoas));
		listaEstados.add(getString(R.string.estado_3_Amapa));
		listaEstados.add(getString(R.string.estado_4_Amazonas));
		listaEstados.add(getString(R.string.estado_5_Bahia));
		listaEstados.add(getString(R.string.estado_6_Ceara));
		listaEstados.add(getString(R.string.estado_7_DistritoFederal));
		listaEstados.add(getString(R.string.estado_8_EspiritoSanto));
		listaEstados.add(getString(R.string.estado_9_Goais));
		listaEstados.add(getString(R.string.estado_10_Maranhao));
		listaEstados.add(getString(R.string.estado_11_MatoGrosso));
		listaEstados.add(getString(R.string.estado_12_MatoGrossoDoSul));
		listaEstados.add(getString(R.string.estado_13_MinasGerais));
		listaEstados.add(getString(R.string.estado_14_Para));
		listaEstados.add(getString(R.string.estado_15_Paraiba));
		listaEstados.add(getString(R.string.estado_16_Parana));
		listaEstados.add(getString(R.string.estado_17_Pernambuco));
		listaEstados.add(getString(R.string.estado_18_Piaui));
		listaEstados.add(getString(R.string.estado_19_RioDeJaneiro));
		listaEstados.add(getString(R.string.estado_20_RioGrandeDoNorte));
		listaEstados.add(getString(R.string.estado_21_RioGrandeDoSul));
		listaEstados.add(getString(R.string.estado_22_Rondonia));
		listaEstados.add(getString(R.string.estado_23_Roraima));
		listaEstados.add(getString(R.string.estado_24_SantaCatarina));
		listaEstados.add(getString(R.string.estado_25_SaoPaulo));
		listaEstados.add(getString(R.string.estado_26_Sergipe));
		listaEstados.add(getString(R.string.estado_27_Tocantins));
		return listaEstados;
	}

	public void buscarDadosEnvia(){

		userData.setNome(edtNome.getText().toString());
		userData.setEmail(edtEmail.getText().toString());
		// Built the same way as the displayed date, e.g. day 5, month 3 gives "5/3/" plus the
		// year, with no zero padding.
		String dataNascimento = new StringBuilder(String.valueOf(diaDataNasc)).append("/").append(mesDataNasc).append("/").append(anoDataNasc).toString();
		userData.setDataNascimento(dataNascimento);
		Log.i("DataNascimento", String.valueOf(dataNascimento));
		userData.setCelular("999999999");
		userData.setSobrenome(edtSobrenome.getText().toString());
		// Validation has already required one of the two buttons to be checked, so anything but
		// male is sent as "F".
		if(rdBtnMasculino.isChecked()){
			userData.setSexo("M");
		}else{
			userData.setSexo("F");
		}
		userData.setEstado(estadoEscolhido);
		userData.setCidade(edtCidade.getText().toString());

		// Returns at once; the @Background annotation runs the request off the UI thread.
		sendUser();
	}

	/**
	 * Toasts need the UI thread, so this result callback is posted there from the background send.
	 */
	@UiThread
	void updateUi() {
		if(envio){
			Toast.makeText(getApplicationContext(), getString(R.string.msg_Cadastro_Sucesso_Newsletter), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.msg_Cadastro_Erro_Newsletter), Toast.LENGTH_SHORT).show();
		}
	}

	@Background
	public void sendUser(){
		try {
			// Network call on a worker thread. If it throws, the exception is printed and envio
			// keeps its previous value before updateUi reports it.
			envio = wModel.sendUserData(userData, NewsLetter.this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		updateUi();
	}

	@Override
	public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {
		// ofertas and produtos are parallel lists: the position of the selected text in ofertas
		// picks the matching product, whose link is processed and opened in the store screen.
		int index = ofertas.indexOf(URL);
		Produto produtoBusca = produtos.get(index);
		URL = Utils.tratarLinkOferta(produtoBusca.getLink());
		LojaVirtual_.intent(NewsLetter.this).urlExtra(URL).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers the app activation with the app events logger on every resume, using the app
		// id from resources.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
	}

}
