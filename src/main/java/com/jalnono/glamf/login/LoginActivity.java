package com.jalnono.glamf.login;

import android.os.Bundle;

import com.jalnono.glamf.R;

/**
 * Ecran de connexion (lanceur de l'application). Une notification l'ouvre avec l'action
 * "Actualite id" ou "Convocation id", transmise a l'ecran principal apres la connexion.
 */
public class LoginActivity extends GLAMFFragmentActivity {

	/**
	 * Vrai au retour d'une deconnexion : le formulaire est vide.
	 */
	public static final String EXTRA_DISCONNECT = "disconnect";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		if (savedInstanceState == null) {
			LoginFragment fragment = new LoginFragment();
			fragment.setDisconnect(getIntent().getBooleanExtra(EXTRA_DISCONNECT, false));
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}
}
