package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidores.ServidorSubstituto;

@RunWith(RobolectricTestRunner.class)
public class NewsLetterTest {

	NewsLetter_ tela;

	@Before
	public void abrir() throws Exception {
		Dispositivo.preparar();
		tela = Robolectric.buildActivity(NewsLetter_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void escrever(int id, String texto) {
		((EditText) tela.findViewById(id)).setText(texto);
	}

	private void estado(int posicao) {
		((Spinner) tela.findViewById(R.id.spinnerSelecioneEstado)).setSelection(posicao);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void inscreverSe() {
		tela.findViewById(R.id.btnInscreverSe).performClick();
	}

	private void preencher() {
		// The & and angle brackets check that the server receives the name unchanged, so the app
		// must encode the form.
		escrever(R.id.edtNome, "Ana & <Bia>");
		escrever(R.id.edtSobrenome, "Souza");
		((RadioButton) tela.findViewById(R.id.rdBtnFeminino)).setChecked(true);
		escrever(R.id.edtEmail, "ana.souza@example.com");
		// Position 25 is "São Paulo", as checked below.
		estado(25);
		escrever(R.id.edtCidade, "Santos");
		tela.findViewById(R.id.tvDataNascimento).performClick();
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker month 4 is May, which the server receives as "20/5/1990".
		dialogo.updateDate(1990, 4, 20);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inscricaoEnviaOContatoAoServico() throws Exception {
		// The contact list is static and shared, so counts are taken relative to the size before
		// the test.
		int antes = ServidorSubstituto.contatos.size();
		preencher();
		inscreverSe();
		String sucesso = tela.getString(R.string.msg_Cadastro_Sucesso_Newsletter);
		Dispositivo.esperar(() -> sucesso.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(antes + 1, ServidorSubstituto.contatos.size());
		Map<String, String> contato = ServidorSubstituto.contatos.get(antes);
		assertEquals("Ana & <Bia>", contato.get("nome"));
		assertEquals("ana.souza@example.com", contato.get("email"));
		assertEquals("20/5/1990", contato.get("nascimento"));
		assertEquals("Souza", contato.get("SOBRENOME"));
		assertEquals("F", contato.get("SEXO"));
		assertEquals("São Paulo", contato.get("ESTADO"));
		assertEquals("Santos", contato.get("CIDADE"));
	}

	@Test
	public void cadaCampoInvalidoAvisaENaoEnvia() {
		int antes = ServidorSubstituto.contatos.size();
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Nome_Invalido), ShadowToast.getTextOfLatestToast());
		escrever(R.id.edtNome, "Ana");
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_SobreNome_Invalido), ShadowToast.getTextOfLatestToast());
		escrever(R.id.edtSobrenome, "Souza");
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Sexo_Invalido), ShadowToast.getTextOfLatestToast());
		((RadioButton) tela.findViewById(R.id.rdBtnMasculino)).setChecked(true);
		escrever(R.id.edtEmail, "ana.souza");
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Email_Invalido), ShadowToast.getTextOfLatestToast());
		escrever(R.id.edtEmail, "ana.souza@example.com");
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Estado_Invalido), ShadowToast.getTextOfLatestToast());
		// The default selection fails the state check. Position 1 passes it.
		estado(1);
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Cidade_Invalida), ShadowToast.getTextOfLatestToast());
		// No invalid form reaches the server.
		assertEquals(antes, ServidorSubstituto.contatos.size());
	}

	@Test
	public void semRedeAvisa() throws Exception {
		preencher();
		// The network is cut after filling the form. The offline toast appears at once, with no
		// wait.
		Dispositivo.semRede();
		inscreverSe();
		assertEquals(tela.getString(R.string.msg_Errro_Conexao_Internet2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servicoQueNaoRespondeAvisaErro() throws Exception {
		int porta = Dispositivo.servidor.getAddress().getPort();
		// stop(0) closes the server without delay, so the app's request fails.
		Dispositivo.servidor.stop(0);
		try {
			preencher();
			inscreverSe();
			String erro = tela.getString(R.string.msg_Cadastro_Erro_Newsletter);
			Dispositivo.esperar(() -> erro.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server restarts on the same port because the system properties and MS_HOST still
			// point to it. Running in finally keeps the later tests working.
			Dispositivo.servidor = ServidorSubstituto.iniciar(porta, "stubs/produtos.tsv");
		}
	}
}
