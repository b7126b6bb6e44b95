package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuscaProdutoTest {

	MainActivity_ home;
	AutoCompleteTextView busca;

	@Before
	public void abrir() throws Exception {
		Dispositivo.preparar();
		home = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// This runs the work that setup posted to the main thread before any view is read.
		shadowOf(Looper.getMainLooper()).idle();
		busca = home.findViewById(R.id.edtBuscaProduto);
	}

	private void buscar(String texto) {
		busca.setText(texto);
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void mostraAsOfertasEncontradasEAbreAEscolhida() throws Exception {
		buscar("DIPIRONA gotas");
		// The search answer comes from a background thread through the stub server, so the test
		// polls until the fragment exists.
		Dispositivo.esperar(() -> home.getFragmentManager().findFragmentByTag("LISTA") != null);
		ListView lista = ((ListFragment) home.getFragmentManager().findFragmentByTag("LISTA")).getListView();
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Dipirona Gotas 20ml", lista.getAdapter().getItem(0));

		// Clicking the only row opens the store with the detail URL of that offer.
		lista.performItemClick(null, 0, 0);
		Intent loja = shadowOf(home).getNextStartedActivity();
		assertEquals(LojaVirtual_.class.getName(), loja.getComponent().getClassName());
		assertEquals("http://www.pharmacy-shop.example/mobile/detalhes/1002", loja.getStringExtra("urlExtra"));
	}

	@Test
	public void textoCurtoOuSemResultadoAvisa() throws Exception {
		// Two letters is below the three-letter minimum. This gives a toast and no dialog, and
		// does no search.
		buscar("di");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Necessário ao menos 3 (três) letras para a busca.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// This text is long enough to reach the server, which finds nothing.
		buscar("groselha");
		String nada = home.getString(R.string.msg_Produto_Nao_Encontrado);
		Dispositivo.esperar(() -> nada.equals(ShadowToast.getTextOfLatestToast()));
	}
}
