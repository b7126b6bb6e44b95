/*
 * Shows the online store in a WebView, loading either a URL passed as the urlExtra extra or a
 * product link found by looking up a scanned barcode. onCreate checks for the "SCAN_RESULT" extra
 * and, if it is present, starts RecuperaProduto, which queries the product service off the UI
 * thread; it then either points urlExtra at the returned link and calls startWeb, or offers a
 * rescan. Without a scan result, the @AfterViews method inicio calls startWeb directly. startWeb
 * shows a progress dialog, and MyWebViewClient dismisses it when the page finishes. Bottom-bar
 * clicks open other screens and finish this one.
 */
package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.adapter.CustomDrawerAdapter;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;
import br.com.welrenix.better.ultrafarma.helper.HeaderHelper;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.scanner.ZBarScannerActivity;
import br.com.welrenix.better.ultrafarma.services.ManipulaServicos;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import com.facebook.appevents.AppEventsLogger;

import es.ixvatro.sdk.MSConversionTracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EActivity(R.layout.loja_virtual_activity)
public class LojaVirtual extends Activity implements ListFragment.OnURLSelectedListener {

	/* Side Menu */
	@ViewById
	DrawerLayout drawer_layout_loja;
	@ViewById
	ListView left_drawer_loja;
	CustomDrawerAdapter adapter;
	/**
	 * Drawer items, holding a single "Message" entry built in onCreate; startWeb hands the list to
	 * the drawer adapter.
	 */
	List<DrawerItem> dataList;
	DrawerLayout mDrawerLayout;

	@ViewById
	WebView webViewLojaVirtual;
	@ViewById
	Button imgBtnLojaVirtual;
	@ViewById
	ImageView ivBgBtnLoja;
	@ViewById
	AutoCompleteTextView edtBuscaProduto;
	@ViewById
	LinearLayout llCorFndBtnHome;
	@ViewById
	LinearLayout llCorFndBtnLocalizador;

	@ViewById
	LinearLayout llCorFndBtnAlertas;

	@ViewById
	ImageView imgViewLupa;

	/**
	 * URL that startWeb loads; it arrives as an intent extra or is overwritten by RecuperaProduto
	 * with the link found for a barcode.
	 */
	@Extra
	String urlExtra;

	/**
	 * A new dialog is created on each showDialog; it is dismissed when a page finishes loading and
	 * again in onDestroy.
	 */
	ProgressDialog dialog;

	HeaderHelper headerHelper;

	@ViewById
	LinearLayout llHeaderFilho3;

	/**
	 * True when the activity was opened with a barcode result, meaning the page load must wait for
	 * the product lookup.
	 */
	boolean containsZbarResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MSConversionTracker.reportConversion(this, "YOUR_IXVATRO_APP_ID", 1);
		dataList = new ArrayList<DrawerItem>();
		dataList.add(new DrawerItem("Message"));
		headerHelper = new HeaderHelper();
		
		// With a barcode, the URL is unknown until the service answers, so the lookup runs here
		// and startWeb is deferred to its onPostExecute.
		containsZbarResult = getIntent().hasExtra("SCAN_RESULT");
		if(containsZbarResult){
			new RecuperaProduto(getIntent().getStringExtra("SCAN_RESULT")).execute();
		}
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void inicio() {
		// Skipped in the barcode case so startWeb runs only once, from RecuperaProduto, after
		// urlExtra has been set.
		if(!containsZbarResult){
			startWeb();
		}
	}

	/**
	 * Sets up the WebView client before loadUrl so that the first page's onPageFinished reaches
	 * hideDialog; it also fills the drawer and the search header.
	 */
	private void startWeb() {
		webViewLojaVirtual.setWebViewClient(new MyWebViewClient());
		webViewLojaVirtual.getSettings().setJavaScriptEnabled(true);

		showDialog();
		webViewLojaVirtual.loadUrl(urlExtra);

		drawer_layout_loja.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);

		left_drawer_loja.setAdapter(adapter);

		edtBuscaProduto.setTextColor(getResources().getColor(R.color.branco));
		headerHelper.setAutoCompleteText(edtBuscaProduto, this, this);
		ivBgBtnLoja.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_on));
	}

	/**
	 * Only opens the scanner if the device reports a camera feature; otherwise it shows a toast
	 * and stays on this screen.
	 */
	public void invokeLeitor() {
		if (isCameraAvailable()) {
			chamaLeitor();
		} else {
			Toast.makeText(this, "Para escanear o código é necessário que o aparelho possua camêra.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finishes this activity, so the store screen is removed from the back stack while the scanner
	 * is open.
	 */
	public void chamaLeitor() {
		Intent intent = new Intent(this, ZBarScannerActivity.class);
		startActivity(intent);
		finish();
	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this same WebView, and returning true stops the system
			// from handing the URL to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// When neither Wi-Fi nor mobile data is connected, a fixed no-internet message is
			// shown; otherwise the WebView's own error description is shown briefly.
			if (!haveNetworkConnection()) {
				Toast.makeText(LojaVirtual.this, getString(R.string.msg_Errro_Conexao_Internet), Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(LojaVirtual.this, description, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler stops any page with a certificate error from loading.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideDialog();
		}
	}

	@UiThread
	protected void showDialog() {
		// @UiThread makes the generated code run this on the main thread, as the dialog requires.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Carregando");
		dialog.show();
	}

	@UiThread
	protected void hideDialog() {
		dialog.dismiss();
	}

	/**
	 * Masks the screen-size bits of the configuration; LARGE and XLARGE both compare as greater or
	 * equal and return true.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Click(R.id.llRapido)
	public void btnCodBarras() {
		LeitorCodBarras_.intent(this).start();
	}

	@Click(R.id.btnHome)
	public void btnHome() {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity by clearing the activities
		// above it, and finish also drops this screen.
		llCorFndBtnHome.setBackground(getResources().getDrawable(R.color.azul_fundo));
		MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
		finish();
	}

	@Click(R.id.btnMeusAlertas)
	public void btnMeusAlertas() {
		MeusAlertas_.intent(this).start();
		finish();
		llCorFndBtnAlertas.setBackground(getResources().getDrawable(R.color.azul_fundo));
	}

	@Click(R.id.btnLocalizador)
	public void btnLocalizador() {
		Localizador_.intent(this).start();
		finish();
		llCorFndBtnLocalizador.setBackground(getResources().getDrawable(R.color.azul_fundo));
	}

	@Click(R.id.btnMais)
	public void btnMais() {
		open();
	}

	public void open() {
		drawer_layout_loja.openDrawer(left_drawer_loja);
	}

	/**
	 * Walks every network reported by ConnectivityManager and counts only the types named "WIFI"
	 * or "MOBILE". For example, a connected Wi-Fi plus a disconnected mobile network gives true,
	 * while a connection of any other type gives false.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {

		// ofertas and produtos are treated as parallel lists, so the position of URL in ofertas
		// picks the matching product. This starts another store screen on top of this one instead
		// of reloading this one.
		int index = ofertas.indexOf(URL);

		Produto produtoBusca = produtos.get(index);
		String linkFormat = Utils.tratarLinkOferta(produtoBusca.getLink());
		LojaVirtual_.intent(this).urlExtra(linkFormat).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing so its window does not outlive the activity when it
		// is destroyed during a page load.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Barcode lookup task: onPreExecute shows a blocking wait dialog, doInBackground calls the
	 * service, and onPostExecute dismisses the dialog and branches on the returned string.
	 */
	public class RecuperaProduto extends AsyncTask<Void, Void, String> {

		private String barcodeResult;
		private ProgressDialog progDialog;

		public RecuperaProduto(String barcodeResult) {
			this.barcodeResult = barcodeResult;

		}

		@Override
		protected void onPreExecute() {
			progDialog = ProgressDialog.show(LojaVirtual.this, getString(R.string.fixo_Aguarde),
					getString(R.string.fixo_BuscandoProduto));
			progDialog.setIcon(android.R.drawable.ic_dialog_info);
		}

		@Override
		protected String doInBackground(Void... params) {

			String resultado;
			try {

				ManipulaServicos wservice = new ManipulaServicos();
				JSONObject produto = wservice.recuperaProdutoPorCodBarras(barcodeResult);

				// The service answers with a "Message" key when the barcode is not found, and with
				// "Link" otherwise; "ERRO" marks both that case and a JSON parse failure.
				if (!produto.has("Message")) {
					resultado = produto.getString("Link");
					resultado.replace("\\/", "/");
				} else {
					resultado = "ERRO";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				resultado = "ERRO";
			}

			return resultado;

		}

		@Override
		protected void onPostExecute(String result) {

			progDialog.dismiss();

			// A null, blank or "ERRO" result counts as not found; any other string is used as the
			// store link.
			if (result == null || result.trim().length() == 0 || result.equals("ERRO")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(LojaVirtual.this);
				builder.setTitle(R.string.fixo_Atencao);
				builder.setMessage(getString(R.string.msg_Cod_Barras_Nao_Encontrado));

				builder.setNeutralButton(R.string.fixo_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Pressing OK reopens the scanner through invokeLeitor, which finishes
						// this activity when a camera exists.
						invokeLeitor();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// The link passes through Utils.tratarLinkOferta before startWeb loads it.
				urlExtra = Utils.tratarLinkOferta(result);
				startWeb();
			}

		}
	}

}
