/*
 * Holds one alarm as serializable data: a time of day, a current date, a start and end date, an
 * interval, two display strings and seven weekly repeat flags. Every field except the flags is
 * public, and each getter or setter only reads or writes its field, so both ways of access see the
 * same value. Nothing checks ranges or ties fields together; an hour of 25, or an end date before
 * the start date, is stored as given.
 */
package br.com.welrenix.better.ultrafarma.model;

import java.io.Serializable;

public class AlarmModel implements Serializable
{
	/**
	 * Fixed so that instances written earlier can still be read back, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int timeHour;
	public int timeMinute;
	public int timeSecond;
	public boolean repeatWeekly;
	public boolean isEnabled;
	public int Year;
	public int Month;
	public int Day;
	public int YearEnd;
	public int MonthEnd;
	public int DayEnd;
	public int YearStart;
	public int MonthStart;
	public int DayStart;
	public int intervalo;
	public String diasRestantes;
	public String proximoAlerta;

	/** Os sete dias da semana, gravados como "true,false,..." */
	private boolean[] repeatingDays = new boolean[7];

	public int getDay()
	{
		return Day;
	}

	public void setDay(int Day)
	{
		this.Day = Day;
	}

	public int getDayEnd()
	{
		return DayEnd;
	}

	public int getDayStart()
	{
		return DayStart;
	}

	public void setDayStart(int DayStart)
	{
		this.DayStart = DayStart;
	}

	public String getDiasRestantes()
	{
		return diasRestantes;
	}

	public void setDiasRestantes(String diasRestantes)
	{
		this.diasRestantes = diasRestantes;
	}

	public int getId()
	{
		return id;
	}

	public int getIntervalo()
	{
		return intervalo;
	}

	public int getMonth()
	{
		return Month;
	}

	public void setMonth(int Month)
	{
		this.Month = Month;
	}

	public int getMonthEnd()
	{
		return MonthEnd;
	}

	public int getMonthStart()
	{
		return MonthStart;
	}

	public void setMonthStart(int MonthStart)
	{
		this.MonthStart = MonthStart;
	}

	public String getName()
	{
		return name;
	}

	public String getProximoAlerta()
	{
		return proximoAlerta;
	}

	public void setProximoAlerta(String proximoAlerta)
	{
		this.proximoAlerta = proximoAlerta;
	}

	public int getTimeHour()
	{
		return timeHour;
	}

	public void setTimeHour(int timeHour)
	{
		this.timeHour = timeHour;
	}

	public int getTimeMinute()
	{
		return timeMinute;
	}

	public void setTimeMinute(int timeMinute)
	{
		this.timeMinute = timeMinute;
	}

	public int getTimeSecond()
	{
		return timeSecond;
	}

	public void setTimeSecond(int timeSecond)
	{
		this.timeSecond = timeSecond;
	}

	public int getYear()
	{
		return Year;
	}

	public void setYear(int Year)
	{
		this.Year = Year;
	}

	public int getYearEnd()
	{
		return YearEnd;
	}

	public int getYearStart()
	{
		return YearStart;
	}

	public void setYearStart(int YearStart)
	{
		this.YearStart = YearStart;
	}

	public boolean isRepeatWeekly()
	{
		return repeatWeekly;
	}

	/**
	 * dayOfWeek must be between 0 and 6; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public boolean getRepeatingDay(int dayOfWeek)
	{
		return repeatingDays[dayOfWeek];
	}

	/**
	 * Takes the same 0 to 6 index as getRepeatingDay and changes only that one day's flag.
	 */
	public void setRepeatingDay(int dayOfWeek, boolean value)
	{
		repeatingDays[dayOfWeek] = value;
	}
}
