/*
 * Computes values for an AlarmModel: the days until its end date, the clock time of its next
 * alert, and whether that next alert falls after the end. verificarIntervalo builds the next-alert
 * moment by setting a Calendar to the alarm's start date and time and then adding the amount
 * chosen by interval code 1 to 13. verificarTerminoAlerta compares that moment with 23:59 of the
 * end day. calcularProximoAlerta repeats the same interval table itself and formats the result as
 * HH:mm. Month values on the model are 1-based and are converted to Calendar's 0-based months.
 */
package br.com.welrenix.better.ultrafarma.utils;

import android.util.Log;

import br.com.welrenix.better.ultrafarma.model.AlarmModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlertaUtils
{
	/** DATE FORMAT */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Returns the whole-day difference, without sign, between today at midnight and the alarm's
	 * end date, as a string. Rebuilding both dates from text drops today's time of day.
	 */
	public static String calcularDiasRestantes(AlarmModel alerta)
	{
		Calendar calendar = Calendar.getInstance(); 
		// The month is shifted by one because Calendar.MONTH counts from zero. The end-date fields
		// are used as they stand.
		String dateInString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
		Log.i("DataINString", String.valueOf(dateInString));
		
		String dateTerString = alerta.DayEnd + "/" + alerta.MonthEnd + "/" + alerta.YearEnd; 
	    // These values remain if parsing fails. Both start as the current instant, so when both
	    // parses fail the result is 0. When only the end date fails, today's midnight is compared
	    // with now.
	    Date dataInicio = new Date();
	    Date dataTermino = new Date();
	    try
	    {
	        // convertendo de String para Date
	    	dataInicio = formatter.parse(dateInString);
	    	dataTermino = formatter.parse(dateTerString);
	    }
	    catch (ParseException e)
	    {
	        e.printStackTrace();
	    }
	    
	    String diasRestantes = getDateDiffString(dataInicio, dataTermino);
	    Log.i("diasRestantes", "diasRestantes=" + diasRestantes);
	    return diasRestantes;
	}
	
    /**
     * Rounds the millisecond gap to the nearest whole day and drops its sign, so a date three days
     * ahead and a date three days behind both give 3.
     */
    public static String getDateDiffString(Date dateOne, Date dateTwo) 
    {
        long timeOne = dateOne.getTime();
        long timeTwo = dateTwo.getTime();
        // This is 86,400,000 ms. The int product fits below Integer.MAX_VALUE before it is widened
        // to long.
        long oneDay = 1000 * 60 * 60 * 24;
        // Rounding absorbs daylight-saving shifts: a 23-hour day is 0.958 days and still rounds to
        // 1, where truncation would give 0.
        long delta = Math.round((timeTwo - timeOne) / (double) oneDay);

        // Zero falls to the else branch and stays 0.
        if (delta > 0)
        {
            return String.valueOf(delta);
        }
        else
        {
             delta *= -1;
             return String.valueOf(delta);
        }
    }

	/**
	 * Returns the HH:mm time of the alert that follows the one at the alarm's start, or 00:00 when
	 * the interval code is outside 1 to 13. Only the time is returned, so a rollover into the next
	 * day is hidden: a start at 22:30 with code 3 (4 hours) gives 02:30.
	 */
	public static String calcularProximoAlerta(AlarmModel alerta)
	{
		String proximoAlerta = "00:00";
		Calendar calendar = Calendar.getInstance();
		// The calendar starts from the current moment, so fields not set here, such as
		// milliseconds, keep their present values. All date and time fields are set before add, so
		// the addition counts from the alarm's start.
		calendar.set(Calendar.HOUR_OF_DAY, alerta.timeHour);
		calendar.set(Calendar.MINUTE, alerta.timeMinute);
		calendar.set(Calendar.SECOND, alerta.timeSecond);

		calendar.set(Calendar.YEAR, alerta.Year);
		calendar.set(Calendar.MONTH, alerta.Month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, alerta.Day);

		int hora, min;
		String horaFormat, minFormat;
		
		switch (alerta.getIntervalo())
		{
		// Codes 1 to 6 add hours, so the minute stays the same and the hour moves. Every case then
		// repeats the same formatting.
		case 1: // 1 Hora
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			
	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			// Locale.US keeps ASCII digits and %02d pads to two digits, so hour 2 and minute 5
			// give 02:05.
			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 2: // 2 Horas
			calendar.add(Calendar.HOUR_OF_DAY, 2);

			hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;

			break;

		case 3: // 4 Horas
			calendar.add(Calendar.HOUR_OF_DAY, 4);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 4: // 6 Horas
			calendar.add(Calendar.HOUR_OF_DAY, 6);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 5: // 8 Horas
			calendar.add(Calendar.HOUR_OF_DAY, 8);

			hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 6: // 12 Horas
			calendar.add(Calendar.HOUR_OF_DAY, 12);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 7: // 1 Dia
			// Codes 7 to 13 add days, months or years, which leave the time of day as it was.
			// These cases therefore return the start time itself, so 08:00 stays 08:00.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			
	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 8: // 7 Dias
			calendar.add(Calendar.DAY_OF_MONTH, 7);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 9: // 15 Dias
			calendar.add(Calendar.DAY_OF_MONTH, 15);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 10: // 1 Mes
			calendar.add(Calendar.MONTH, 1);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 11: // 3 Meses
			calendar.add(Calendar.MONTH, 3);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 12: // 6 Meses
			calendar.add(Calendar.MONTH, 6);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;

		case 13: // 1 Ano
			calendar.add(Calendar.YEAR, 1);

	    	hora = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);

			horaFormat = String.format(Locale.US, "%02d", hora);
			minFormat = String.format(Locale.US, "%02d", min);

			proximoAlerta = horaFormat + ":" + minFormat;
			break;
		}
		
		Log.i("proximoAlerta", "proximoAlerta = " + proximoAlerta);
		
		return proximoAlerta;
	}
	
	/**
	 * Verifica se a data de Termino do Alarme ja passou ou nao
	 * 
	 * @param meuAlarme
	 * @return
	 */
	public static boolean verificarTerminoAlerta(AlarmModel meuAlarme)
	{
		// The next alert moment, not the current time, is what gets compared with the end date.
		Calendar calendarAtual = verificarIntervalo(meuAlarme);

		Log.i("verificarTerminoAlerta", "meuAlarme = " + meuAlarme.toString());
		Log.i("Calendar(TERMINO)", String.valueOf(calendarAtual) );
	    // Both moments are rebuilt through this minute-precision pattern, so seconds and
	    // milliseconds play no part in the comparison.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		
    	Date dateAtual;
		
    	int anoHoje = calendarAtual.get(Calendar.YEAR);
    	// Converted to a 1-based month to match the model's end month and the MM pattern.
    	int mesHoje = calendarAtual.get(Calendar.MONTH) + 1;
    	int diaHoje = calendarAtual.get(Calendar.DAY_OF_MONTH);
    	int horaHoje = calendarAtual.get(Calendar.HOUR_OF_DAY);
    	int minHoje = calendarAtual.get(Calendar.MINUTE);

    	Log.i("DataTerminoCalendar(Hoje)", "DataTerminoCalendar(Hoje) = " + String.valueOf(diaHoje) + "/" + String.valueOf(mesHoje) + "/" + String.valueOf(anoHoje) + " " + String.valueOf(horaHoje) + ":" + String.valueOf(minHoje));
    	
    	String anoHojeString = String.valueOf(anoHoje);
    	String mesHojeString = String.valueOf(mesHoje);
    	String diaHojeString = String.valueOf(diaHoje);
    	String horaHojeString = String.valueOf(horaHoje);
    	String minHojeString = String.valueOf(minHoje);

    	int diaTerminoAlerta = meuAlarme.getDayEnd();
    	int mesTerminoAlerta = meuAlarme.getMonthEnd();
    	int anoTerminoAlerta = meuAlarme.getYearEnd();
    	// The end is the last minute of the end day. An alert on that day up to 23:58 returns
    	// false, and one at 23:59 or later returns true.
    	int horaTerminoAlerta = 23;
    	int minTerminoAlerta = 59;
    	
    	String diaTerminoAlertaString = String.valueOf(diaTerminoAlerta);
    	String mesTerminoAlertaString = String.valueOf(mesTerminoAlerta);
    	String anoTerminoAlertaString = String.valueOf(anoTerminoAlerta);
    	String horaTerminoAlertaString = String.valueOf(horaTerminoAlerta);
    	String minTerminoAlertaString = String.valueOf(minTerminoAlerta);

    	Date dateTerminoAlerta;
    	try
    	{
    		dateAtual = sdf.parse(anoHojeString + "-" + mesHojeString + "-" + diaHojeString + " " + horaHojeString + ":" + minHojeString);
			dateTerminoAlerta = sdf.parse(anoTerminoAlertaString + "-" + mesTerminoAlertaString + "-" + diaTerminoAlertaString + " " + horaTerminoAlertaString + ":" + minTerminoAlertaString);
			
			// Equal or later means the alarm has ended, and earlier means it continues. These
			// three branches cover every pair that parses.
			if (dateAtual.equals(dateTerminoAlerta))
			{
				Log.i("TerminoAlerta", "Retorno Termino Alerta = TRUE");

				return true;
		    }
		    else if(dateAtual.after(dateTerminoAlerta))
		    {
				Log.i("TerminoAlerta", "Retorno Termino Alerta = TRUE");
		    	
		    	return true;
		    }
		    else if(dateAtual.before(dateTerminoAlerta))
		    {
		    	Log.i("TerminoAlerta", "Retorno Termino Alerta = FALSE");
		    	
		    	return false;
		    }
			
		} catch (ParseException e)
    	{
			e.printStackTrace();
		}
    	// Reached only when parsing throws, and then the alarm is treated as not ended.
    	return false;
	}
	
	/**
	 * Retorna um calendar com horas, dias, meses anos jah atualizados conforme o intervalo
	 * 
	 * @param meuAlarme
	 * @return
	 */
	public static Calendar verificarIntervalo(AlarmModel meuAlarme)
	{
		// Builds the next alert moment: it starts from now, overwrites the time and then the date
		// with the alarm's start values, and adds the interval. An unknown code returns the start
		// moment unchanged.
		Log.i("verificarIntervalo", "meuAlarme = " + meuAlarme.toString());
		
		Calendar calendar = Calendar.getInstance();  
		calendar.set(Calendar.HOUR_OF_DAY, meuAlarme.timeHour);
		calendar.set(Calendar.MINUTE, meuAlarme.timeMinute);
		calendar.set(Calendar.SECOND, meuAlarme.timeSecond);
		calendar.set(Calendar.YEAR, meuAlarme.getYear());
		calendar.set(Calendar.MONTH, meuAlarme.getMonth() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, meuAlarme.getDay());
		
		switch(meuAlarme.getIntervalo())
    	{
    		case 1: // 1 Hora
    			Log.i("adicionandoIntervalo", "Intervalo Add: 1 Hora Adicionada");
    			calendar.add(Calendar.HOUR_OF_DAY, 1);
    			break;
    		case 2: // 2 Horas
    			Log.i("adicionandoIntervalo", "Intervalo Add: 2 Horas Adicionadas");
    			calendar.add(Calendar.HOUR_OF_DAY, 2);
    			break;
    		case 3: // 4 Horas
    			Log.i("adicionandoIntervalo", "Intervalo Add: 4 Horas Adicionadas");
    			calendar.add(Calendar.HOUR_OF_DAY, 4);
    			break;
    	    case 4: // 6 Horas
        	    Log.i("adicionandoIntervalo", "Intervalo Add: 6 Horas Adicionadas");
        	    calendar.add(Calendar.HOUR_OF_DAY, 6);
        	    break;
        	case 5: // 8 Horas
        		Log.i("adicionandoIntervalo", "Intervalo Add: 8 Horas Adicionadas");
        		calendar.add(Calendar.HOUR_OF_DAY, 8);
        		break;
        	case 6: // 12 Horas
        		Log.i("adicionandoIntervalo", "Intervalo Add: 12 Horas Adicionadas");
    			calendar.add(Calendar.HOUR_OF_DAY, 12);
        		break;
        	case 7: // 1 Dia
        		Log.i("adicionandoIntervalo", "Intervalo Add: 1 Dia Adicionado");
        		// Day additions carry over into the next month or year as needed.
        		calendar.add(Calendar.DAY_OF_MONTH, 1);
        		break;
        	case 8: // 7 Dias
        		Log.i("adicionandoIntervalo", "Intervalo Add: 7 Dias Adicionados");
        		calendar.add(Calendar.DAY_OF_MONTH, 7);
        		break;
        	case 9: // 15 Dias
        		Log.i("adicionandoIntervalo", "Intervalo Add: 15 Dias Adicionados");
        		calendar.add(Calendar.DAY_OF_MONTH, 15);
        		break;
        	case 10: // 1 Mes
        		Log.i("adicionandoIntervalo", "Intervalo Add: 1 Mes Adicionado");
        		// Month additions keep the day when it exists in the target month and otherwise
        		// clamp to that month's last day, so day 31 plus one month into a 30-day month
        		// lands on day 30.
        		calendar.add(Calendar.MONTH, 1);
        		break;
        	case 11: // 3 Meses
        		Log.i("adicionandoIntervalo", "Intervalo Add: 3 Meses Adicionados");
        		calendar.add(Calendar.MONTH, 3);
        		break;
        	case 12: // 6 Meses
        		Log.i("adicionandoIntervalo", "Intervalo Add: 6 Meses Adicionados");
        		calendar.add(Calendar.MONTH, 6);
        		break;
        	case 13: // 1 Ano
        		Log.i("adicionandoIntervalo", "Intervalo Add: 1 Ano Adicionado");
        		// Adding a year to the 29th of February clamps the day to the 28th when the next
        		// year is not a leap year.
        		calendar.add(Calendar.YEAR, 1);
        		break;  	
    	}

		return calendar;
	}
}
