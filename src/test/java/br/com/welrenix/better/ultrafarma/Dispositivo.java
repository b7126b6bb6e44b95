package br.com.welrenix.better.ultrafarma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import es.ixvatro.sdk.MSUtils;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import servidores.ServidorSubstituto;

/** A parte do aparelho: a assinatura do pacote instalado e os servidores substitutos nesta máquina */
public class Dispositivo {

	/**
	 * This is static, so one server is shared by every test class in the same JVM.
	 */
	static HttpServer servidor;

	/** Todo app instalado tem um certificado de assinatura, que MainActivity lê */
	static void assinar() {
		Application app = RuntimeEnvironment.getApplication();
		// Any non-empty signature array works here. The bytes themselves carry no meaning.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
	}

	static void preparar() throws IOException {
		assinar();
		// The server starts only on the first call. Later calls reuse it and its URLs.
		if (servidor == null) {
			// Port 0 lets the system choose a free port. The real port is read back for the URLs.
			servidor = ServidorSubstituto.iniciar(0, "stubs/produtos.tsv");
			String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
			System.setProperty("ultrafarma.ofertas.url", base + "/api/oferta/");
			System.setProperty("ultrafarma.newsletter.url", base + "/index.php");
		}
		// This is reset on every call because the static host outlives each test and another test
		// may have changed it.
		MSUtils.MS_HOST = "127.0.0.1:" + servidor.getAddress().getPort();
	}

	/** Um aparelho sem conexão: as redes Wi-Fi e móvel existem, com seus nomes, e estão desconectadas */
	static void semRede() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, rede(ConnectivityManager.TYPE_WIFI, "WIFI"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, rede(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
	}

	private static NetworkInfo rede(int tipo, String nome) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, tipo, 0, true,
				NetworkInfo.State.DISCONNECTED);
		// The type name is set by hand so that code reading it sees WIFI or MOBILE.
		ReflectionHelpers.setField(info, "mTypeName", nome);
		return info;
	}

	/** Roda a fila da tela principal até a condição valer (as tarefas de fundo são threads reais) */
	static void esperar(BooleanSupplier condicao) throws InterruptedException {
		// 500 rounds of 20 ms give about 10 seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("a condição não se cumpriu a tempo");
	}
}
