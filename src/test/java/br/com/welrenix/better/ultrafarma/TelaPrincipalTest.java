package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelaPrincipalTest {

	MainActivity_ home;

	@Before
	public void abrir() throws Exception {
		Dispositivo.preparar();
		home = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Run the work posted during setup, so the views and adapters below are filled before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only its own click.
	 * If the click started nothing, it returns null, and callers then fail on getComponent.
	 */
	static Intent proxima(Activity tela, int id) {
		tela.findViewById(id).performClick();
		return shadowOf(tela).getNextStartedActivity();
	}

	@Test
	public void abreComCabecalhoBannersEAbas() {
		Intent lancador = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
		// The launcher entry must be the generated MainActivity_, not the class it extends.
		assertEquals(MainActivity_.class.getName(), lancador.getComponent().getClassName());
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.startsWith("activateApp")));
		assertTrue(home.findViewById(R.id.edtBuscaProduto).isShown());
		assertTrue(home.findViewById(R.id.rlBanners).isShown());
		assertTrue(home.findViewById(R.id.btnMeusAlertas).isShown());
		// The drawer adapter already holds items before the drawer is opened.
		assertTrue(((ListView) home.findViewById(R.id.left_drawer_main)).getAdapter().getCount() > 0);
	}

	@Test
	public void voltarPerguntaAntesDeSair() {
		home.onBackPressed();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.msg_Sair_Aplicativo), shadowOf(dialogo).getMessage());
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click handling runs through the looper, so idle before checking
		// isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		// Only the positive button finishes the activity. The negative one above just closes the
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void abasAbremAsTelas() {
		assertEquals(MeusAlertas_.class.getName(), proxima(home, R.id.btnMeusAlertas).getComponent().getClassName());
		assertEquals(Localizador_.class.getName(), proxima(home, R.id.btnLocalizador).getComponent().getClassName());
		assertEquals(LeitorCodBarras_.class.getName(), proxima(home, R.id.llRapido).getComponent().getClassName());
		assertEquals(NewsLetter_.class.getName(), proxima(home, R.id.imgBtnNewsLeter).getComponent().getClassName());
		Intent loja = proxima(home, R.id.btnLojaVirtual);
		assertEquals(LojaVirtual_.class.getName(), loja.getComponent().getClassName());
		// The store tab passes its start address in the "urlExtra" extra, which LojaVirtual_
		// loads.
		assertEquals("http://www.pharmacy-store.example", loja.getStringExtra("urlExtra"));

		Localizador_ localizador = Robolectric.buildActivity(Localizador_.class).setup().get();
		Intent inicio = proxima(localizador, R.id.btnHome);
		assertEquals(MainActivity_.class.getName(), inicio.getComponent().getClassName());
		// Home returns to MainActivity_ with CLEAR_TOP and finishes the current screen, so screens
		// do not pile up on the back stack.
		assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(localizador.isFinishing());
	}

	@Test
	public void localizadorAbreOMapaComOEndereco() {
		Localizador_ localizador = Robolectric.buildActivity(Localizador_.class).setup().get();
		Intent mapa = proxima(localizador, R.id.imgBtnGoogleMaps);
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		// geo:0,0?q= asks the maps app to search the address text instead of going to coordinates.
		assertEquals("geo:0,0?q=Loja Exemplo - Rua Exemplo, 100 - Centro Cidade Exemplo - XX", mapa.getDataString());
	}

	@Test
	public void lojaVirtualCarregaAUrlNoWebView() {
		// The intent is built through the generated builder, so the extra key matches the one the
		// activity reads.
		Intent intent = LojaVirtual_.intent(home).urlExtra("http://www.pharmacy-store.example").get();
		ActivityController<LojaVirtual_> controle = Robolectric.buildActivity(LojaVirtual_.class, intent).setup();
		LojaVirtual_ loja = controle.get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = loja.findViewById(R.id.webViewLojaVirtual);
		assertEquals("http://www.pharmacy-store.example", shadowOf(web).getLastLoadedUrl());
		Dialog carregando = ShadowDialog.getLatestDialog();
		assertTrue(carregando instanceof ProgressDialog);
		assertTrue(carregando.isShowing());

		Dispositivo.semRede();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. With the device offline, the client must answer
		// with the connection toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://www.pharmacy-store.example");
		assertEquals(loja.getString(R.string.msg_Errro_Conexao_Internet), ShadowToast.getTextOfLatestToast());

		loja.onBackPressed();
		controle.pause().stop().destroy();
		// After back and destroy, the loading dialog must be closed. A dialog left showing
		// outlives its window.
		assertFalse(carregando.isShowing());
	}

	@Test
	public void menuLateralAbreSacERedes() {
		home.findViewById(R.id.btnMais).performClick();
		ListView menu = home.findViewById(R.id.left_drawer_main);
		// Row 0 holds the SAC, Instagram and Blog links. A null convertView makes the adapter
		// inflate a fresh row.
		View item = menu.getAdapter().getView(0, null, menu);

		item.findViewById(R.id.tvSac).performClick();
		Intent sac = shadowOf(home).getNextStartedActivity();
		assertEquals(Sac_.class.getName(), sac.getComponent().getClassName());
		Sac_ telaSac = Robolectric.buildActivity(Sac_.class, sac).setup().get();
		// This depends on the Sac layout order: the second child of the content root is the text
		// with the phone number.
		ViewGroup conteudo = (ViewGroup) ((ViewGroup) telaSac.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) conteudo.getChildAt(1)).getText().toString().contains("5555-0199"));

		item.findViewById(R.id.tvInstagram).performClick();
		Intent insta = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, insta.getAction());
		assertEquals("http://instagram.com/ExampleStore", insta.getDataString());

		item.findViewById(R.id.tvBlog).performClick();
		assertEquals("http://journal.example/", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
