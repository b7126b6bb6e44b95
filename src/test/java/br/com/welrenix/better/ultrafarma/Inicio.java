package br.com.welrenix.better.ultrafarma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.ixvatro.sdk.MSUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A partida do app como o Android a faz: a atividade do lançador que o manifesto declara.
 * Fora dos testes: mvn -q test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false (README)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

	@Test
	public void iniciar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Dispositivo.assinar();
		// The system property ultrafarma.rastreador.host overrides the host. Without the property
		// the current value stays.
		MSUtils.MS_HOST = System.getProperty("ultrafarma.rastreador.host", MSUtils.MS_HOST);
		// The screen comes from the manifest's launcher entry, so this test follows manifest
		// changes with no code edit.
		Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> classe = Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity tela = Robolectric.buildActivity(classe, lancador).setup().get();
		// Posted layout work must finish before the tree is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View raiz = tela.getWindow().getDecorView();
		System.out.println("Tela: " + classe.getName());
		imprimir(raiz);
		// Real pixels need GraphicsMode NATIVE. The root must already be laid out, because a zero
		// width or height makes createBitmap throw.
		Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagem));
		// The path is relative to the working directory. Under Maven the target folder already
		// exists, and without it the stream would throw.
		File arquivo = new File("target/inicio.png");
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Imagem: " + arquivo.getAbsolutePath());
	}

	private static void imprimir(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView texto = (TextView) view;
			// A view with no id prints an empty id.
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + texto.getText()
					+ (texto.getHint() != null ? " [" + texto.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimir(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
