package br.com.welrenix.better.ultrafarma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import es.ixvatro.sdk.MSUtils;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import servidores.ServidorSubstituto;

/** A parte do aparelho: a assinatura do pacote instalado e os servidores substitutos nesta máquina */
public class Dispositivo {

	static HttpServer servidor;

	static void preparar() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		if (servidor == null) {
			servidor = ServidorSubstituto.iniciar(0, "stubs/produtos.tsv");
			String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
			System.setProperty("ultrafarma.ofertas.url", base + "/api/oferta/");
			System.setProperty("ultrafarma.newsletter.url", base + "/index.php");
		}
		MSUtils.MS_HOST = "127.0.0.1:" + servidor.getAddress().getPort();
	}

	/** Roda a fila da tela principal até a condição valer (as tarefas de fundo são threads reais) */
	static void esperar(BooleanSupplier condicao) throws InterruptedException {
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
