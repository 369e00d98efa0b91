package com.jalnono.androidlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fonctions statiques liés aux dates
 * 
 *
 */
public class ATDate {
	
	/**
	 * Convertit un objet Date en String suivant le format outFormat
	 */
	public static String convertDateToStringDate(Date date, String outFormat){
		// A new formatter on each call, because SimpleDateFormat holds mutable state between
		// calls.
		SimpleDateFormat outDateformat = new SimpleDateFormat(outFormat);
		return outDateformat.format(date);
	}

	/**
	 * Convertit un String en objet Date suivant le format inFormat
	 */
	public static Date convertStringDateToDate(String date, String inFormat){
		// Stays null when the text does not match inFormat; the ParseException is dropped without
		// logging.
		Date date1 = null;
		try {
			SimpleDateFormat inDateFormat = new SimpleDateFormat(inFormat);
			date1 = inDateFormat.parse(date);
		} catch (ParseException e) {
		}
		return date1;
	}
	
	/**
	 * 	Change le format d'un string en un autre
	 */
	public static String changeDateFormat(String date, String inFormat, String outFormat){
		return convertDateToStringDate(convertStringDateToDate(date, inFormat), outFormat);
	}
	
	/**
	 * 	Vérifie si 2 dates de même format à un seul paramètre de format sont le même jour
	 */
	public static boolean hasSameDay(String date1, String date2, String format){
		return hasSameDay(date1, format, date2, format);
	}
	
	/**
	 * 	Vérifie si 2 dates ayant chacune leur propre format sont le même jour
	 */
	public static boolean hasSameDay(String date1, String date1Format, String date2, String date2Format){
		return hasSameDay(convertStringDateToDate(date1, date1Format), convertStringDateToDate(date2, date2Format));
	}
	
	/**
	 * 	Vérifie si 2 dates sont du même jour
	 */
	public static boolean hasSameDay(Date date1, Date date2){
		// Both calendars use the default time zone, so two instants count as the same day only in
		// local time.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);

		// Year and day-of-year together identify a day. December 31 (day 365 or 366) and January 1
		// (day 1) never match, even when they are only minutes apart.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
		cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

}
