/*
 * Holds one tenue entry with its id, date, pdf string and the presence and agape integers; only
 * the date getter carries an Adaptor view id. The date can be stored as given through setDate or
 * converted from year-first to day-first through setProchaine_tenue.
 */
package com.jalnono.glamf.Model;

import com.jalnono.glamf.R;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.bind.annotation.Adaptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Tenue {


	
	public static final Operation OPT_Tenue = new Operation("Inscription_Tenue.php?");
	public static final Operation List_Mes_Tenues = new Operation("tenues.php?", "", "data");
		
	
	
	private int id;
	private String date;
	private String pdf;
	private int presence;
	private int agape;
	
	public Tenue()
    {

    }
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	

	@Adaptor(viewIdTab = R.id.mes_tenue_date)
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * Writes the date field, not a field of its own: input must match yyyy/MM/dd and is stored as
	 * dd/MM/yyyy. A value that fails to parse leaves date unchanged after printing the stack
	 * trace; unlike the ListeLoges setter, an empty string is not skipped and takes that same
	 * failure path.
	 */
	public void setProchaine_tenue(String prochaine_tenue) {
			SimpleDateFormat fromUser = new SimpleDateFormat("yyyy/MM/dd");
			SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

			try {
				String reformattedStr = myFormat.format(fromUser.parse(prochaine_tenue));
				this.date = reformattedStr;
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			
	}
	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public int getPresence() {
		return presence;
	}

	public void setPresence(int presence) {
		this.presence = presence;
	}

	public int getAgape() {
		return agape;
	}

	public void setAgape(int agape) {
		this.agape = agape;
	}

	

}
