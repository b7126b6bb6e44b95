package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import es.ixvatro.sdk.MSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servidores.ServidorSubstituto;

@RunWith(RobolectricTestRunner.class)
public class RastreamentoTest {

	Application app;

	@Before
	public void preparar() throws Exception {
		Dispositivo.preparar();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void abrirTelaReportaAConversaoUmaVez() throws Exception {
		Robolectric.buildActivity(Localizador_.class).setup();
		// The conversion is reported after setup returns, so wait for the flag the SDK stores once
		// it is mapped. Reading the stub's events before that could find them empty.
		Dispositivo.esperar(() -> app.getSharedPreferences("msSettings", 0).getBoolean("YOUR_CONVERSION_ID1 mapped", false));
		assertTrue(ServidorSubstituto.eventos.contains("YOUR_CONVERSION_ID:1"));

		// A second launch must not report again. The SDK logs this refusal instead of sending a
		// new event.
		Robolectric.buildActivity(Localizador_.class).setup();
		assertTrue(ShadowLog.getLogsForTag("IxvaTro").stream()
				.anyMatch(log -> log.msg.equals("Conversion already triggered and not redoable. EOP")));
	}

	@Test
	public void referenciaDaInstalacaoEntraNoIdentificador() {
		// The referrer arrives percent-encoded. %3D is '=' and %26 is '&', so it reads
		// utm_source=google&utm_content=campanha_verao.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dgoogle%26utm_content%3Dcampanha_verao"));
		// The broadcast is delivered through the main looper, so idle it before the receiver's
		// results can be asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("google", app.getSharedPreferences("msInstallReceiver", 0).getString("utm_source", null));
		assertTrue(MSUtils.installReferrerReceived(app));
		assertEquals("ref:campanha_verao", MSUtils.userIdentifier(app));
	}

	@Test
	public void referenciaComPorcentoSoltoNaoDerrubaORastreio() {
		// "%of" is not a valid escape. The receiver must drop this referrer without crashing and
		// leave it unmarked as received.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=50%off"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MSUtils.installReferrerReceived(app));

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_content%3D50%2B%25off"));
		shadowOf(Looper.getMainLooper()).idle();
		// The expected identifier keeps %2B%25 as sent, so decoding this value again would break
		// this assertion.
		assertEquals("ref:50%2B%25off", MSUtils.userIdentifier(app));
	}
}
