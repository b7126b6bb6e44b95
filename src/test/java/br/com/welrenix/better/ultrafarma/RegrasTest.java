package br.com.welrenix.better.ultrafarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.utils.AlertaUtils;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import es.ixvatro.sdk.MSUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

	/**
	 * This alarm is fixed on 31/12/2026 at hora:minuto, and only the interval and time vary
	 * between cases.
	 */
	private static AlarmModel alerta(int intervalo, int hora, int minuto) {
		AlarmModel alerta = new AlarmModel();
		alerta.Year = 2026;
		alerta.Month = 12;
		alerta.Day = 31;
		alerta.timeHour = hora;
		alerta.timeMinute = minuto;
		alerta.intervalo = intervalo;
		return alerta;
	}

	@Test
	public void proximoAlertaSomaOIntervalo() {
		// intervalo is a code, not a count of hours. 1 adds one hour (23:15 wraps to 00:15), 6
		// adds twelve, and 7 adds a day. 10 and 13 also keep 07:05, and 0 gives 00:00.
		assertEquals("00:15", AlertaUtils.calcularProximoAlerta(alerta(1, 23, 15)));
		assertEquals("11:15", AlertaUtils.calcularProximoAlerta(alerta(6, 23, 15)));
		assertEquals("23:15", AlertaUtils.calcularProximoAlerta(alerta(7, 23, 15)));
		assertEquals("07:05", AlertaUtils.calcularProximoAlerta(alerta(10, 7, 5)));
		assertEquals("07:05", AlertaUtils.calcularProximoAlerta(alerta(13, 7, 5)));
		assertEquals("00:00", AlertaUtils.calcularProximoAlerta(alerta(0, 7, 5)));
	}

	@Test
	public void diasRestantesAteOTermino() {
		// The end date is relative to today, so the test does not depend on the run date.
		// Calendar.MONTH is 0-based, hence the +1.
		Calendar termino = Calendar.getInstance();
		termino.add(Calendar.DAY_OF_MONTH, 10);
		AlarmModel alerta = new AlarmModel();
		alerta.DayEnd = termino.get(Calendar.DAY_OF_MONTH);
		alerta.MonthEnd = termino.get(Calendar.MONTH) + 1;
		alerta.YearEnd = termino.get(Calendar.YEAR);
		assertEquals("10", AlertaUtils.calcularDiasRestantes(alerta));
		// This moves the end 13 days back, which is 3 days ago. The expected "3" shows that past
		// ends count as a positive difference.
		termino.add(Calendar.DAY_OF_MONTH, -13);
		alerta.DayEnd = termino.get(Calendar.DAY_OF_MONTH);
		alerta.MonthEnd = termino.get(Calendar.MONTH) + 1;
		alerta.YearEnd = termino.get(Calendar.YEAR);
		assertEquals("3", AlertaUtils.calcularDiasRestantes(alerta));
	}

	@Test
	public void linkDaOfertaViraPaginaMovel() {
		// The number after "detalhes-" becomes /mobile/detalhes/<n>, and the category and product
		// slug are dropped.
		assertEquals("http://www.pharmacy-shop.example/mobile/detalhes/2001",
				Utils.tratarLinkOferta("http://www.pharmacy-shop.example/dermocosmeticos/detalhes-2001/protetor-solar-fps-50"));
	}

	@Test
	public void datasDoBanco() {
		// Unpadded fields are accepted on input. The output pads them: 2027-1-31 8:5 becomes
		// 2027-01-31 08:05.
		assertEquals("2027-01-31 08:05", Utils.dateToStringDb(Utils.stringToDateDb("2027-1-31 8:5")));
		// Any other date format gives null rather than an exception. A null date is also formatted
		// as null.
		assertNull(Utils.stringToDateDb("31/01/2027"));
		assertNull(Utils.dateToStringDb(null));
	}

	@Test
	public void metadadosDaReferencia() {
		// The text up to ':' is removed and '+' becomes a space. Unparseable input, or nothing
		// after the prefix, gives null.
		assertEquals("campanha", MSUtils.removeMetaData("header:campanha"));
		assertEquals("verao 2026", MSUtils.removeMetaData("verao+2026"));
		assertNull(MSUtils.removeMetaData("{"));
		assertNull(MSUtils.removeMetaData("header:"));
	}
}
