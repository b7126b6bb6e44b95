/*
 * Home screen. After the views are injected, it sets up the side drawer and search header and
 * highlights the home tab. Its button clicks open the other screens, including the store screen at
 * a fixed start or promotions URL, or at a product link picked from search results. Unlike the
 * store screen, these clicks leave this activity running underneath. onCreate also logs a Base64
 * SHA digest of each signing certificate of the app's package. Back asks for confirmation before
 * closing.
 */
package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.welrenix.better.ultrafarma.adapter.CustomDrawerAdapter;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;
import br.com.welrenix.better.ultrafarma.helper.HeaderHelper;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import com.facebook.appevents.AppEventsLogger;

import es.ixvatro.sdk.MSConversionTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_main)
public class MainActivity extends Activity implements ListFragment.OnURLSelectedListener {

	@ViewById
	DrawerLayout drawer_layout_main;
	@ViewById
	ListView left_drawer_main;
	CustomDrawerAdapter adapter;
	/**
	 * Drawer items, created in onCreate before initialize passes them to the adapter.
	 */
	List<DrawerItem> dataList;
	DrawerLayout mDrawerLayout;
	@ViewById
	ImageView ivBgBtnLoja;
	@ViewById
	AutoCompleteTextView edtBuscaProduto;

	@ViewById
	LinearLayout llCorFndBtnHome;
	@ViewById
	LinearLayout llCorFndBtnAlertas;
	@ViewById
	LinearLayout llCorFndBtnLocalizador;

	HeaderHelper headerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MSConversionTracker.reportConversion(this, "YOUR_IXVATRO_APP_ID", 1);
		// Builds a SHA digest of each signing certificate and logs it in Base64 under the tag
		// "KeyHash:". If the package or the algorithm is not found, nothing is logged and startup
		// continues.
		try {
			PackageInfo info = getPackageManager().getPackageInfo("br.com.welrenix.better.ultrafarma",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		headerHelper = new HeaderHelper();
		dataList = new ArrayList<DrawerItem>();
		dataList.add(new DrawerItem("Message"));
	}

	@AfterViews
	void initialize() {
		drawer_layout_main.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
		left_drawer_main.setAdapter(adapter);
		headerHelper.setAutoCompleteText(edtBuscaProduto, this, this);
		// Marks home as the selected tab, and the store tab icon is set to its off state, the
		// opposite of what the store screen sets.
		llCorFndBtnHome.setBackground(getResources().getDrawable(R.color.azul_fundo));
		ivBgBtnLoja.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_off));
	}

	@Click(R.id.llRapido)
	public void btnCodBarras() {
		LeitorCodBarras_.intent(this).start();
	}

	@Click(R.id.btnBannerMeusAlertas)
	public void btnBannerMeusAlertas() {
		MeusAlertas_.intent(this).start();
	}

	@Click(R.id.imgBtnNewsLeter)
	public void btnNewsLetter() {
		NewsLetter_.intent(this).start();
	}

	@Click(R.id.btnMeusAlertas)
	public void btnMeusAlertas() {
		MeusAlertas_.intent(this).start();
	}

	@Click(R.id.btnLojaVirtual)
	public void btnLojaVirtual() {
		// The store screen is launched without finishing this one, so Back from the store returns
		// here.
		LojaVirtual_.intent(this).urlExtra("http://www.pharmacy-store.example").start();
	}

	@Click(R.id.btnLocalizador)
	public void btnLocalizador() {
		Localizador_.intent(this).start();
	}

	@Click(R.id.btnMais)
	public void btnMais() {
		open();
	}

	@Click(R.id.imgBtnPromocoes)
	public void imgBtnPromocoes() {
		LojaVirtual_.intent(this).urlExtra("http://pharmacy-store.example/categoria-231/ordem-1/Promocoes.html ").start();
	}

	public void open() {
		drawer_layout_main.openDrawer(left_drawer_main);
	}

	/**
	 * Unlike the store screen, Back asks for confirmation; only Yes finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.fixo_Atencao));
		// setCancelable(false) means only the two buttons can close the dialog, not Back or a tap
		// outside it.
		alertDialogBuilder.setMessage(getString(R.string.msg_Sair_Aplicativo)).setCancelable(false)
				.setPositiveButton(getString(R.string.fixo_Sim), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton(getString(R.string.fixo_Nao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {

		// Uses the position of URL in ofertas as the index into produtos, so the two lists must be
		// in matching order.
		int index = ofertas.indexOf(URL);

		Produto produtoBusca = produtos.get(index);
		String linkFormat = Utils.tratarLinkOferta(produtoBusca.getLink());
		LojaVirtual_.intent(this).urlExtra(linkFormat).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen is reported to the Facebook app
		// events logger under the configured app id.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
	}
}
