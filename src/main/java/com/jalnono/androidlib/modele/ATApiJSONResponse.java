package com.jalnono.androidlib.modele;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objet représentant un réponse Api au format JSON classique
 * La clé pour accèder aux données peut être réinitialisé--> static String
 * dataKey
 * 
 * @see dataKey
 */
public class ATApiJSONResponse {

	/**
	 * Null until setData receives a JSONObject or JSONArray.
	 */
	private JSONObject objectData;
	private Header header;
	private Pager pager = new Pager();

	/*********************
	 * Setter / getter (data - object)
	 **********************/

	/**
	 * return les données
	 */
	public JSONObject getData() {
		return objectData;
	}

	/**
	 * return LES DONNEES SELECTIONNEE AU NIVEAU DES DONNEES
	 */
	public JSONArray getDataArray() {
		// Returns null when no data is set, or the key is missing or not an array. dataKey is
		// shared by all instances, so changing it after setData misses data stored under the old key.
		return objectData == null ? null : objectData.optJSONArray(dataKey);
	}

	/**
	 * modifier les donnees
	 */
	public void setData(Object data) {
		// An array is wrapped under dataKey so getDataArray works for both forms. Other types
		// leave the current data untouched.
		if (data instanceof JSONObject) {
			objectData = (JSONObject) data;
		} else if (data instanceof JSONArray) {
			objectData = new JSONObject();
			try {
				objectData.put(dataKey, data);
			} catch (JSONException e) {
				objectData = null;
			}
		}
	}

	/*********************
	 * Setter / getter (header)
	 **********************/
	/**
	 * return le header
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * definir un header juste avec le code et des messages
	 */
	public void setHeader(int code, String idSession, String lblDev,
			String lblCli) {
		header = new Header(code, idSession, lblDev, lblCli);
	}

	/*********************
	 * Setter / getter (pager)
	 **********************/
	/**
	 * return l'objet permettant de naviguer
	 */
	public Pager getPager() {
		return pager;
	}

	/**
	 * définir la pagination avec page courante : currentPage / total de page :
	 * totalPage
	 */
	public void setPager(int currentPage, int totalPage) {
		pager = new Pager(currentPage, totalPage);
	}

	/*********************
	 * method for JSONArray
	 **********************/
	public JSONArray getJSONArrayData(String key) {
		JSONArray array = null;
		try {
			// A missing key or a non-array value yields null.
			array = objectData.getJSONArray(key);
		} catch (JSONException e) {
			array = null;
		}

		return array;
	}

	/*********************
	 * affichage des erreurs
	 **********************/
	public void ShowError(Context ctx) {
		if (header != null) {
			header.ShowError(ctx);
		}
	}

	/**
	 * Objet Header dans la ApiJSONResponse
	 * 
	 * code a 200 si succes labelDeveloppeur - label destiné au développeur
	 * labelClient - label destine aux client comme message d'erreurs (utilisé
	 * dans la methode ShowError)
	 * 
	 */
	public class Header {

		/**
		 * code de succès
		 */
		public final static int CodeOK = 200;

		int code;

		private String labelDeveloppeur;
		private String labelClient;
		private String idSession;

		public Header(int code, String idSession, String lblDev, String lblCli) {
			this.code = code;
			this.idSession = idSession;
			// Null labels become empty, so ShowError never toasts null.
			this.labelDeveloppeur = lblDev == null ? "" : lblDev;
			this.labelClient = lblCli == null ? "" : lblCli;
		}

		public int getCode() {
			return code;
		}

		public String getIdSession() {
			return idSession;
		}

		public String getLabelDeveloppeur() {
			return labelDeveloppeur;
		}

		public String getLabelClient() {
			return labelClient;
		}

		/**
		 * 
		 * return true si code == 200
		 */
		public boolean isOK() {
			return code == CodeOK;
		}

		public void ShowError(Context ctx) {
			Toast.makeText(ctx, this.labelClient, Toast.LENGTH_LONG).show();
		}

	}

	public class Pager {

		/**
		 * The defaults of 1 of 1 mean no next page.
		 */
		private int currentPage = 1;
		private int totalPage = 1;

		public final static int NO_NEXTPAGE = -2;

		Pager() {
		}

		Pager(int currentPage, int totalPage) {
			this.currentPage = currentPage;
			this.totalPage = totalPage;

		}

		public void setPager(int currentPage, int totalPage) {
			this.currentPage = currentPage;
			this.totalPage = totalPage;

		}

		public int getCurrentPage() {
			return currentPage;
		}

		public int getTotalPage() {
			return totalPage;
		}

		public void setCurrentPageToEnd() {
			currentPage = totalPage;
		}

		public boolean isFirstPage() {
			return currentPage <= 1;
		}

		/**
		 * return boolean (oui/non) si il y a une prochaine page
		 */
		public boolean isNextPage() {
			// The page must be positive and below the total. With current 2 and total 5 the next
			// page is 3; with current 5 it is NO_NEXTPAGE.
			return currentPage > 0 && currentPage < totalPage;
		}

		/**
		 * return la page suivante si page suivante -2 si pas de page suivante
		 */
		public int getNextPage() {
			return isNextPage() ? currentPage + 1 : NO_NEXTPAGE;

		}

		/**
		 * return l'objet paginer
		 */
		public Pager getPager() {
			// Returns a copy, so changes to it don't affect this pager.
			return new Pager(currentPage, totalPage);
		}

	}

	/**
	 * clé pour accèder aux datas en format JSONArray...
	 * DATA --> JSONObject(donnees --> "JSONArray") MODIFIABLE JUSTE AU DEBUT
	 * AVANT TOUTE UTILISATION
	 */
	public static String dataKey = "donnees";
}
