/*
 * Holds one lodge row for a list screen: the number, name, rite, city and next-meeting getters
 * carry Adaptor view ids, while getId, getRegion and getPeriodicite_tenue do not. Rite and region
 * are stored as names looked up from id maps, and the next meeting date is converted from a
 * year-first to a day-first pattern when set.
 */
package com.jalnono.glamf.Model;

import com.jalnono.glamf.R;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.bind.annotation.Adaptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ListeLoges {

	
	
	public static final Operation OPT_LIST = new Operation("loges.php?", "", "data");
	public static final Operation MA_LOGE_LIST = new Operation("Mesloges.php?", "", "data");
	


	/**
	 * Parse pattern and output pattern for setProchaine_tenue; the year, month and day fields are
	 * reordered but keep the same separators.
	 */
	private static final String DATE_JSON = "yyyy/MM/dd";
	private static final String DATE_REEL = "dd/MM/yyyy";
	
	private int id;
	private int num;
	private String nom;
	/**
	 * Despite the name it holds the rite name, since setRite stores the looked-up map value rather
	 * than the id.
	 */
	private String rite_id;
	private String ville;
	private String region_id;
	private String periodicite_tenue;
	private String prochaine_tenue;
	
	
	
	public ListeLoges(){
		
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	
	@Adaptor(viewIdTab = R.id.liste_loges_num)
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	
	
	@Adaptor(viewIdTab = R.id.liste_loges_name)
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	
	
	
	@Adaptor(viewIdTab = R.id.liste_loges_rite)
	public String getRite() {
		return rite_id;
	}
	/**
	 * The int id is boxed to an Integer key for the lookup; an id absent from the map stores null.
	 */
	public void setRite(int id_rite,HashMap<Integer, String> rites) {
		
		String rite = rites.get(id_rite);
		
		this.rite_id = rite;
	}
	
	
	
	
	
	
	public String getRegion() {
		return region_id;
	}
	public void setRegion(int id_region,HashMap<Integer, String> regions) {
		
		String region = regions.get(id_region);
		
		this.region_id = region;
	}
	
	
	
	@Adaptor(viewIdTab = R.id.liste_loges_city)
	public String getVille() {
		return ville;
	}
	public void setVille_id(String ville) {
		this.ville = ville;
	}
	
	
	
	public String getPeriodicite_tenue() {
		return periodicite_tenue;
	}
	public void setPeriodicite_tenue(String periodicite_tenue) {
		this.periodicite_tenue = periodicite_tenue;
	}
	
	
	
	@Adaptor(viewIdTab = R.id.liste_loges_prochaine_tenue)
	public String getProchaine_tenue() {
		return prochaine_tenue;
	}
	/**
	 * An empty string leaves the previous value in place, and so does a string that fails to
	 * parse, after its stack trace is printed.
	 */
	public void setProchaine_tenue(String prochaine_tenue) {
		
		if(!"".equals(prochaine_tenue))
		{
			SimpleDateFormat fromUser = new SimpleDateFormat(DATE_JSON);
			SimpleDateFormat myFormat = new SimpleDateFormat(DATE_REEL);

			try {
				String reformattedStr = myFormat.format(fromUser.parse(prochaine_tenue));
				this.prochaine_tenue = reformattedStr;
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
