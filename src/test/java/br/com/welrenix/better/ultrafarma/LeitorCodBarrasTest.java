package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import br.com.welrenix.better.ultrafarma.scanner.ZBarScannerActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LeitorCodBarrasTest {

	@Before
	public void preparar() throws Exception {
		Dispositivo.preparar();
	}

	private static void camera(boolean tem) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, tem);
	}

	/** Um quadro NV21 de 640x480 com o código EAN-13 desenhado no plano Y */
	private static byte[] quadro(String codigo) {
		// The digits must carry a valid EAN-13 check digit, or encode throws. 7891234567895 ends
		// in its correct check digit, 5.
		BitMatrix barras = new EAN13Writer().encode(codigo, BarcodeFormat.EAN_13, 600, 200);
		// The Y plane is 640*480 = 307200 bytes, and NV21 adds half that for chroma, giving
		// 460800. The frame assumes the camera reports a 640x480 preview.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 600x200 barcode is centred: (640-600)/2 = 20 and (480-200)/2 = 140. The
				// white border around it is the quiet zone, and the chroma bytes stay zero.
				boolean preto = x >= 20 && x < 620 && y >= 140 && y < 340 && barras.get(x - 20, y - 140);
				nv21[y * 640 + x] = (byte) (preto ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void leOCodigoDaCameraEAbreALoja() {
		camera(true);
		LeitorCodBarras_ leitor = Robolectric.buildActivity(LeitorCodBarras_.class).setup().get();
		leitor.findViewById(R.id.btnOk).performClick();
		Intent intent = shadowOf(leitor).getNextStartedActivity();
		assertEquals(ZBarScannerActivity.class.getName(), intent.getComponent().getClassName());
		// The reader screen closes itself once the scanner has been started.
		assertTrue(leitor.isFinishing());

		ActivityController<ZBarScannerActivity> controle = Robolectric.buildActivity(ZBarScannerActivity.class, intent).setup();
		ZBarScannerActivity scanner = controle.get();
		SurfaceHolder superficie = ((SurfaceView) ReflectionHelpers.getField(scanner, "mPreview")).getHolder();
		// The surface is reported by hand so that the activity holds it before the camera is
		// reopened.
		scanner.surfaceCreated(superficie);
		// Pausing releases the camera. Resuming opens a new one and must bind the held surface,
		// which the next line checks.
		controle.pause().resume();
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		assertEquals(superficie, shadowOf(camera).getPreviewDisplay());
		// One frame is enough. A successful decode starts the store and finishes the scanner.
		shadowOf(camera).invokePreviewCallback(quadro("7891234567895"));
		Intent loja = shadowOf(scanner).getNextStartedActivity();
		assertEquals(LojaVirtual_.class.getName(), loja.getComponent().getClassName());
		assertEquals("7891234567895", loja.getStringExtra("SCAN_RESULT"));
		assertEquals("EAN_13", loja.getStringExtra("SCAN_RESULT_TYPE"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void semCameraAvisaENaoAbreNada() {
		camera(false);
		LeitorCodBarras_ leitor = Robolectric.buildActivity(LeitorCodBarras_.class).setup().get();
		leitor.findViewById(R.id.btnOk).performClick();
		assertEquals("Para escanear o código é necessário que o aparelho possua camêra.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(leitor).getNextStartedActivity());
		leitor.findViewById(R.id.btnCancelar).performClick();
		assertTrue(leitor.isFinishing());
	}

	private static LojaVirtual_ lojaComCodigo(String codigo) {
		// This opens the store directly with a scan result and skips the scanner.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LojaVirtual_.class).putExtra("SCAN_RESULT", codigo);
		return Robolectric.buildActivity(LojaVirtual_.class, intent).setup().get();
	}

	@Test
	public void codigoConhecidoAbreAPaginaDoProduto() throws Exception {
		LojaVirtual_ loja = lojaComCodigo("7891234567895");
		WebView web = loja.findViewById(R.id.webViewLojaVirtual);
		// The product lookup is asynchronous, so the test waits for the first URL load.
		Dispositivo.esperar(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://www.pharmacy-shop.example/mobile/detalhes/1001", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void codigoDesconhecidoAvisaEReabreOLeitor() throws Exception {
		// A camera is needed so that the dialog's button can reopen the scanner.
		camera(true);
		LojaVirtual_ loja = lojaComCodigo("7890000000000");
		Dispositivo.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loja.getString(R.string.msg_Cod_Barras_Nao_Encontrado), shadowOf(aviso).getMessage());
		aviso.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZBarScannerActivity.class.getName(), shadowOf(loja).getNextStartedActivity().getComponent().getClassName());
	}
}
