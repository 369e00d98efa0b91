/*
 * Builds the main screen: a drawer whose rows swap the fragment in content_frame, and static
 * id/name tables filled from JSON lists kept in SharedPreferences. onCreate fills the tables and
 * stores the user's rite and region names before it picks the first fragment from the intent's
 * action. Logging out sends a server request and reopens the login screen.
 */
package com.jalnono.glamf.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnono.glamf.Actualite.ListActualitesFragment;
import com.jalnono.glamf.Loge.MaListeLogesFragment;
import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.R;
import com.jalnono.glamf.listeloge.ListLogesFragment;
import com.jalnono.glamf.login.GLAMFFragmentActivity;
import com.jalnono.glamf.login.LoginActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.notif.DevGcmBroadcastReceiver;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ecran principal : menu lateral (actualites, loges, mes loges, deconnexion) et content_frame.
 * Les tables id/nom des rites et regions sont remplies depuis les listes stockees a la connexion.
 */
public class MainActivity extends GLAMFFragmentActivity {

	/**
	 * These are static so other classes can reach the drawer and its toggle without a reference to
	 * the activity; each onCreate replaces them.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ActionBarDrawerToggle mDrawerToggle;

	// id -> nom
	public static HashMap<Integer, String> ListeRitesLoges = new HashMap<Integer, String>();
	public static HashMap<Integer, String> ListeRegionLogesId = new HashMap<Integer, String>();
	// nom -> id
	public static Map<String, Integer> ListeRegionLoges = new HashMap<String, Integer>();
	public static Map<String, Integer> ListeRitesFilterLoges = new HashMap<String, Integer>();
	public static Map<String, Integer> ListeRegionActu = new HashMap<String, Integer>();
	public static Map<String, Integer> ListeRitesActu = new HashMap<String, Integer>();

	private static final String ACTUALITE = "Actualite";
	private static final String CONVOCATION = "Convocation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.menu_drawer)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		// The toggle listens to the drawer so its indicator follows it, and the home button is
		// enabled so its clicks reach onOptionsItemSelected.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		chargeListes();
		DevGcmBroadcastReceiver.register(this, getString(R.string.gcm_sender_id));

		// On recreation the fragment manager restores the fragment that was shown, so a first
		// fragment is only chosen on a fresh start.
		if (savedInstanceState == null) {
			// action d'une notification transmise par l'ecran de connexion : "Actualite 12"
			String action = getIntent().getAction();
			Bundle args = new Bundle();
			Fragment fragment = new ListActualitesFragment();
			// "Convocation 5" opens MaListeLogesFragment without passing the id. For "Actualite
			// 12", ACTUALITE.length() + 1 is 10 and substring(10) gives "12" as ID_NOTIF. Any
			// other action, or none, opens the news list with empty arguments.
			if (action != null && action.startsWith(CONVOCATION + " ")) {
				fragment = new MaListeLogesFragment();
			} else if (action != null && action.startsWith(ACTUALITE + " ")) {
				args.putString(ListActualitesFragment.ID_NOTIF, action.substring(ACTUALITE.length() + 1));
			}
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Remplit les tables depuis les listes stockees, puis donne aux ecrans les noms du rite et de
	 * la region de l'utilisateur (rite_user, region_user, actu_region_user).
	 */
	private void chargeListes() {
		HashMap<Integer, String> regionsActuId = new HashMap<Integer, String>();
		// Each call pairs one stored list with its two tables. The news rites keep only the
		// name-to-id table, with a throwaway map taking the other side, while the news regions
		// fill a local id-to-name map that is used just below.
		remplir(getSharedPreferences("ListeRiteLoge", MODE_PRIVATE).getString("ListeRiteLoge", null), ListeRitesLoges, ListeRitesFilterLoges);
		remplir(getSharedPreferences("ListeRiteActu", MODE_PRIVATE).getString("ListeRiteActu", null), new HashMap<Integer, String>(), ListeRitesActu);
		remplir(getSharedPreferences("ListeRegionsLoge", MODE_PRIVATE).getString("listeRegions", null), ListeRegionLogesId, ListeRegionLoges);
		remplir(getSharedPreferences("ListeRegionsActu", MODE_PRIVATE).getString("listeRegions", null), regionsActuId, ListeRegionActu);

		SharedPreferences account = getSharedPreferences("account", MODE_PRIVATE);
		// Both ids default to 0, and an id missing from its table makes get return null for the
		// stored name.
		int idRite = account.getInt("id_rite", 0);
		int idRegion = account.getInt("id_region", 0);
		// The same region id is looked up in both the lodge region table and the news region
		// table; commit writes synchronously, before the first fragment is added.
		account.edit()
				.putString("rite_user", ListeRitesLoges.get(idRite))
				.putString("region_user", ListeRegionLogesId.get(idRegion))
				.putString("actu_region_user", regionsActuId.get(idRegion))
				.commit();
	}

	private static void remplir(String json, HashMap<Integer, String> idVersNom, Map<String, Integer> nomVersId) {
		// Clearing first means a null list leaves both tables empty, and a refill never keeps rows
		// from an earlier run.
		idVersNom.clear();
		nomVersId.clear();
		if (json == null) {
			return;
		}
		try {
			// Items that share a name keep the last id in nomVersId, and items that share an id
			// keep the last name.
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				idVersNom.put(item.getInt("id"), item.getString("nom"));
				nomVersId.put(item.getString("nom"), item.getInt("id"));
			}
		} catch (JSONException e) {
			// A malformed item ends the loop; the rows read before it stay in both tables.
			e.printStackTrace();
		}
	}

	private void selectItem(int position) {
		Fragment fragment;
		// Positions 0 to 2 replace content_frame. Any other position logs out and returns before
		// the drawer is closed, since the activity finishes.
		switch (position) {
		case 0:
			fragment = new ListActualitesFragment();
			// An empty Bundle carries no ID_NOTIF, so the list opens without a notification id.
			fragment.setArguments(new Bundle());
			break;
		case 1:
			fragment = new ListLogesFragment();
			break;
		case 2:
			fragment = new MaListeLogesFragment();
			break;
		default:
			deconnexion();
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mDrawerLayout.closeDrawers();
	}

	/**
	 * Previent le serveur puis revient au formulaire de connexion, vide.
	 */
	private void deconnexion() {
		String authToken = getSharedPreferences("account", MODE_PRIVATE).getString("auth_token", null);
		// The answer is not used: onFinalResult is empty, and the login screen opens without
		// waiting for it.
		new ApiManager(this, Account.API_URL).downLoad((AbstractDownLoadHelper) new JsonDownLoadHelper(Account.OP_DECONNECT, Account.class) {
			@Override
			public void onFinalResult(String reponse, AjaxStatus status, Object result) {
			}
		}.addGet("auth_token", authToken));
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(LoginActivity.EXTRA_DISCONNECT, true);
		// CLEAR_TOP closes the activities above an existing LoginActivity in the task, and
		// finish() ends this one so the back button cannot return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Le bouton home ouvre le menu tant que son indicateur est actif ; sinon il va au fragment
	 * (les ecrans qui verrouillent le menu reviennent en arriere).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
