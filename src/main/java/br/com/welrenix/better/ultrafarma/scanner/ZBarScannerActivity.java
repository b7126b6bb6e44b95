package br.com.welrenix.better.ultrafarma.scanner;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.LojaVirtual_;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/** Leitor de código de barras: a câmera em pré-visualização, cada quadro decodificado (NV21, plano Y) */
public class ZBarScannerActivity extends Activity implements ZBarConstants, Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * The camera is held only between onResume and onPause. It is null at every other time.
	 */
	private Camera mCamera;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new SurfaceView(this);
		mPreview.getHolder().addCallback(this);
		setContentView(mPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open can return null or throw, for example when there is no camera or it is
			// already in use. Both cases end in the same toast and finish.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(this, "Não foi possível abrir a câmera.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// After a pause and resume the surface already exists and surfaceCreated will not run
		// again, so the held surface is bound to the newly opened camera here.
		if (mHolder != null) {
			surfaceCreated(mHolder);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before release so that no frame is delivered to a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			// The surface can appear before onResume has opened the camera. In that case onResume
			// binds it later.
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the Y plane is read: the first width*height bytes of NV21. The full frame is used,
		// with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Callbacks stop before the store opens, so a later frame cannot start a second store
			// screen or a second finish.
			camera.setPreviewCallback(null);
			LojaVirtual_.intent(this).extra(SCAN_RESULT, result.getText())
					.extra(SCAN_RESULT_TYPE, result.getBarcodeFormat().toString()).start();
			finish();
		} catch (ReaderException e) {
			// nenhum código neste quadro
		}
	}
}
