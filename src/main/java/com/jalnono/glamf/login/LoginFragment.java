/*
 * Runs the login screen. It checks the form, sends the username and a hashed password to the
 * connect operation, and reads the reply's header to decide between success and failure. On
 * success it stores the token and the region and rite ids, then downloads four lists one after
 * another, each callback starting the next, and finally starts MainActivity. The anonymous
 * ATLoginComp and the JSON callbacks share the fragment's fields: login, password, auth_token,
 * id_region, id_rite and header. A separate click handler on the lost-password text sends the
 * username to a reset operation and shows the outcome in a toast.
 */
package com.jalnono.glamf.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnono.androidlib.app.ATPassWordReset;
import com.jalnono.androidlib.component.ATLoginComp;
import com.jalnono.androidlib.util.ATCrypter;
import com.jalnono.androidlib.util.ATKeyBoard;
import com.jalnono.androidlib.util.ATStringUtil;
import com.jalnono.androidlib.view.ATLoginView;
import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.ApiHeader;
import com.jalnono.glamf.Model.RegionActu;
import com.jalnono.glamf.Model.RegionLoge;
import com.jalnono.glamf.Model.Rite;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;

import java.util.Locale;

public class LoginFragment extends Fragment implements GLAMFFragmentActivity.FragCallBackActivity {
	private ATLoginView atLoginView;
	private ATLoginComp atLoginComp;
	/**
	 * Set only by preDoConnection from a restored login object and cleared by doDisconnect.
	 * onDestroyView saves it back when it is non-null.
	 */
	private UserProfile user = null;
	/**
	 * When true, preDoConnection runs doDisconnect instead of restoring a saved user; it is
	 * changed only through setDisconnect.
	 */
	private boolean disconnect = false;
	/**
	 * Reassigned by every storing step, so it always points to whichever preferences file was
	 * written last.
	 */
	private SharedPreferences settings;
	/**
	 * auth_token and the two ids are filled by the connect callback, then read by
	 * onConnectionSucceed and by every list request.
	 */
	private String auth_token;
	private int id_region;
	private int id_rite;
	private String PREFS_NAME = "account";
	/**
	 * login and password are captured in attemptLogin, then passed to doConnection from the
	 * connect callback, which has no access to the form values.
	 */
	private String login;
	private String password;
	private SharedPreferences loginPref;
	/**
	 * Overwritten both by the connect reply and by the password-reset reply.
	 */
	private ApiHeader header;

	// last of the lists downloaded after connection: stores the rites then opens the main screen
	private JsonDownLoadHelper loadHelperRiteLoge= new JsonDownLoadHelper(Rite.OPT_LIST, Rite[].class) {
		@Override
		public String onBeforeParsing(String reponse, AjaxStatus status) {
			return null;
		}

		@SuppressWarnings("unused")
		@Override
		public void onFinalResult(String reponse, AjaxStatus status, Object result) {
			// The raw response string is stored, not the parsed Rite array.
			settings = getActivity().getSharedPreferences("ListeRiteLoge", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("ListeRiteLoge", reponse);
			editor.commit();
			Intent i = new Intent(getActivity(), MainActivity.class);
			// hands on the action of a notification ("Actualite 12") to the main screen
			i.setAction(getActivity().getIntent().getAction());
			startActivity(i);
			return;
		}

	};

	/**
	 * First link of the chain, started by onConnectionSucceed. It refers to loadHelperLoge, which
	 * is declared later; this compiles because the field is only read inside a method at run time,
	 * after all initializers have run.
	 */
	private JsonDownLoadHelper loadHelperActu = new JsonDownLoadHelper(RegionActu.OPT_LIST, RegionActu[].class) {
		@Override
		public String onBeforeParsing(String reponse, AjaxStatus status) {
			return null;
		}

		@Override
		public void onFinalResult(String reponse, AjaxStatus status, Object result) {
			settings = getActivity().getSharedPreferences("ListeRegionsActu", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("listeRegions", reponse);
			editor.commit();
			// the lists are fetched one after the other, so the rites really come last
			new ApiManager(getActivity(), Account.API_URL).downLoad((AbstractDownLoadHelper) loadHelperLoge.addGet("auth_token", auth_token));
			return;
		}
	};

	/**
	 * Second link. It uses the same key, "listeRegions", as the first, but a different preferences
	 * file, so neither list overwrites the other.
	 */
	private JsonDownLoadHelper loadHelperLoge = new JsonDownLoadHelper(RegionLoge.OPT_LIST, RegionLoge[].class) {
		@Override
		public String onBeforeParsing(String reponse, AjaxStatus status) {
			return null;
		}

		@Override
		public void onFinalResult(String reponse, AjaxStatus status, Object result) {
			settings = getActivity().getSharedPreferences("ListeRegionsLoge", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("listeRegions", reponse);
			editor.commit();
			new ApiManager(getActivity(), Account.API_URL).downLoad((AbstractDownLoadHelper) loadHelperRiteActu.addGet("auth_token", auth_token));
			return;
		}
	};

	/**
	 * Third link. Both rite helpers use Rite.OPT_LIST; their responses are kept apart by the files
	 * "ListeRiteActu" and "ListeRiteLoge".
	 */
	private JsonDownLoadHelper loadHelperRiteActu = new JsonDownLoadHelper(Rite.OPT_LIST, Rite[].class) {
		@Override
		public String onBeforeParsing(String reponse, AjaxStatus status) {
			return null;
		}

		@Override
		public void onFinalResult(String reponse, AjaxStatus status, Object result) {
			settings = getActivity().getSharedPreferences("ListeRiteActu", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("ListeRiteActu", reponse);
			editor.commit();
			new ApiManager(getActivity(), Account.API_URL).downLoad((AbstractDownLoadHelper) loadHelperRiteLoge.addGet("auth_token", auth_token));
			return;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden when the screen first appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// use the GLAMF theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.GLAMFTheme);
		// A cloned inflater applies the theme to this layout only, leaving the activity's theme
		// untouched.
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View v = localInflater.inflate(R.layout.connexion_login, container, false);

		
		// Before Ice Cream Sandwich the layout itself is painted red. On every version the window
		// background is set to the same colour below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.login_fragment);
			layout.setBackgroundColor(getResources().getColor(R.color.red_login));
		}
		ColorDrawable cd = new ColorDrawable(getActivity().getResources().getColor(R.color.red_login));
		getActivity().getWindow().setBackgroundDrawable(cd);
		
		atLoginView = (ATLoginView) v.findViewById(R.id.atlogin_view);

		// INVISIBLE still keeps the button's space in the layout. Registration is refused anyway
		// by doRegister.
		atLoginView.getRegisterButton().setVisibility(View.INVISIBLE);
		
		// Plain text input replaces any input type the view configured for the login field.
		atLoginView.getLoginEditText().setInputType(android.text.InputType.TYPE_CLASS_TEXT);
		atLoginView.getPasswordQuestionTextView().setText(R.string.lost_password_question);

		// restore the username saved at the last successful connection; the password is never kept
		loginPref = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
		// null when no login was saved, which leaves the field empty.
		String log = loginPref.getString("login", null);
		atLoginView.getLoginEditText().setText(log);
		atLoginView.getPasswordQuestionTextView().setTextColor(Color.WHITE);

		// succeed and error belong to this anonymous component. The connect callback writes them
		// and doConnection reads them.
		atLoginComp = new ATLoginComp(atLoginView) {
			private ATLoginComp.UserLoginTask authTask = null;
			boolean succeed = false;
			String error = null;

			private JsonDownLoadHelper loadHelper = new JsonDownLoadHelper(Account.OP_CONNECT, Account.class) {
				@Override
				public String onBeforeParsing(String reponse, AjaxStatus status) {
					return null;
				}

				@Override
				public void onFinalResult(String reponse, AjaxStatus status, Object result) {
					
					// decode entête du retour de réponse pour savoir comment se passe la connexion
					JsonObject jsonForClass = ApiUtil.getJsonObjectFromPath(reponse, "header");
					// The header alone decides success; the Account fields are read whatever the
					// header says.
					header = JsonDownLoadHelper.parser.fromJson(jsonForClass, ApiHeader.class);
					// decode Body du retour de réponse pour avoir la valeur du auth_token,region,rite 
					jsonForClass = ApiUtil.getJsonObjectFromPath(reponse, "data");
					//Recuperation des valeurs
					auth_token = ((Account) result).getAuthToken();
					id_region = ((Account) result).getIdRegion();
					id_rite= ((Account) result).getIdRite();
					
					// Example: a missing header gives succeed false and the message "Error"; a
					// header that is not OK gives its client label as the error.
					succeed = header != null && header.isOK();
					error = header == null ? "Error" : header.getLabelClient();
					
					// Uses the outer fields set by attemptLogin before the request was sent.
					doConnection(login, password);
				}
			};

			@Override
			public boolean doConnection(String login, String password) {

				// Makes no network call; it acts on the outcome already decided by the callback.
				if (succeed) {
					// save login par defaut (a password stored by an older version is dropped)
					loginPref = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = loginPref.edit();
					editor.putString("login", login);
					editor.remove("password");
					// commit writes synchronously before the list downloads begin.
					editor.commit();
					
					onConnectionSucceed();
				} else {
					onConnectionFailed();
				}
				return succeed;
			}

			public void onConnectionSucceed() {
				// The qualifier is needed: a plain call here would resolve to this same method and
				// recurse without end.
				LoginFragment.this.onConnectionSucceed();
			}

			@Override
			public void onConnectionFailed() {
				// Brings the form back after the progress shown by attemptLogin.
				atLoginView.showFormsOrProgress(true, true);
				atLoginView.toastError(error);
			}
			
			@Override
			public boolean doRegister(String login, String password) {
				return false;
			}
			
			// When disconnect is false it tries restoreLoginObject. A non-null UserProfile fills
			// the login field, is passed to GLAMFManager.newInstance, and the method returns true.
			public boolean preDoConnection() {
				deleteLoginObject();
				
				if (!disconnect) {
					user = (UserProfile) restoreLoginObject(); // instant connect!!
					if (user != null) {
						atLoginView.getLoginEditText().setText(user.getLogin());
						GLAMFManager.newInstance(getActivity(), user);
						return true;
					}
				} else {
					doDisconnect();
				}
				return false;
			}

			@Override
			public void doDisconnect() {
				// Clearing user stops onDestroyView from saving it again.
				user = null;
				atLoginView.showFormsOrProgress(true, false);
				atLoginView.clearLoginAndPassWord();
				deleteLoginObject();
			}

			@Override
			public void attemptLogin() {

				// The network check comes before anything else, so no field is validated while
				// offline.
				if (!isNetworkAvailable()) {
					atLoginView.toastError("Pas de connexion internet");
					return;
				}

				ATKeyBoard.hideSoftKeyboard(getActivity());
				// attempt authentication against a authentication service or
				// not at all
				if (authTask != null) {
					return;
				}
				password = atLoginView.getPasswordEditText().getText().toString();
				login = atLoginView.getLoginEditText().getText().toString();

				// reset errors
				atLoginView.resetErrorForLoginAndPassword();
				// validate fields
				boolean cancel = false;
				// Login and password are both checked before giving up, so both errors can show at
				// once.
				if (!checkValidLogin(login)) {
					cancel = true;
				}

				// validate password
				if (TextUtils.isEmpty(password)) {
					atLoginView.printErrorPasswordRequired();
					cancel = true;
				} else if (password.length() < ATStringUtil.PASSWORD_MIN_LENGTH) {
					atLoginView.printErrorInvalidPassword();
					cancel = true;
				}

				if (!cancel) {
					// Hash de mdp !
					String ApiKey = "xxxxxx";
					// The key is appended to the password before SHA-1 hashing. The result is
					// lowercased with a fixed locale so the case does not depend on the device.
					String cryptPass = ATCrypter.sha1Hash(password + ApiKey).toLowerCase(Locale.FRENCH);

					ApiManager ap = new ApiManager(getActivity(), Account.API_URL);
					// The username and the hash go out as GET parameters; the clear password is
					// never sent.
					ap.downLoad((AbstractDownLoadHelper) loadHelper.addGet("username", login).addGet("password", cryptPass));
					// show progress
					atLoginView.showFormsOrProgress(false, false);
				}
			}

			/**
			 * check if the login field is valid
			 * 
			 * @param login
			 * @return
			 */
			private boolean checkValidLogin(String login) {
				boolean retour = true;
				if (TextUtils.isEmpty(login)) {
					atLoginView.printErrorLoginRequired();
					retour = false;
				}
				return retour;
			}

			// Its only setup is wiring the lost-password click; it returns a default ATLoginConf.
			@Override
			public ATLoginConf configure() {
				// here we decorate the interraction
				// for Password Question
				atLoginView.getPasswordQuestionTextView().setOnClickListener(new View.OnClickListener() {

					private JsonDownLoadHelper loadHelperForgot = new JsonDownLoadHelper(Account.OP_RESET,
							Account.class) {
						@Override
						public String onBeforeParsing(String reponse, AjaxStatus status) {
							return null;
						}

						@Override
						public void onFinalResult(String reponse, AjaxStatus status, Object result) {
							// decode entête du retour de réponse pour savoir
							// comment se passe la connexion
							JsonObject jsonForClass = ApiUtil.getJsonObjectFromPath(reponse, "header");
							header = JsonDownLoadHelper.parser.fromJson(jsonForClass, ApiHeader.class);

							if (header.isOK()) {
								Toast.makeText(getActivity(), "Mail contenant le mot de passe envoyé", Toast.LENGTH_SHORT).show();
							}else if (header.getCode()==406) {
								Toast.makeText(getActivity(), "Aucun email trouvé", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(getActivity(), "Utilisateur non trouvé", Toast.LENGTH_SHORT).show();
							}

							return;
						}

					};

					@Override
					public void onClick(View v) {
						// Reads the field as it is at click time, not the login captured by
						// attemptLogin.
						String login = atLoginView.getLoginEditText().getText().toString();
						if (TextUtils.isEmpty(login)) {
							atLoginView.printErrorLoginRequired();
						} else {
							ApiManager ap = new ApiManager(getActivity(), Account.API_URL);
							ap.downLoad((AbstractDownLoadHelper) loadHelperForgot.addGet("username", login));

						}

					}

				});

				return new ATLoginConf();
			}

		};
		return v;
	}

	/**
	 * Sets titles and messages on the four dialogs of the reset helper; the failure dialog gets a
	 * title only. Then it shows the helper.
	 */
	public static void initAndShowPwdDialog(ATPassWordReset pwdDialog) {
		// initialize
		pwdDialog.getConfirmResetAlertDialog().setTitle(R.string.lost_password_title);
		pwdDialog.getConfirmResetAlertDialog().setMessage(R.string.lost_password_message);
		pwdDialog.getReceiveEmailAlertDialog().setTitle(R.string.lost_password_post_title);
		pwdDialog.getReceiveEmailAlertDialog().setMessage(R.string.lost_password_post_message);
		pwdDialog.getResetFailedAlertDialog().setTitle(R.string.lost_password_error_title);
		pwdDialog.getSupportInfoAlertDialog().setTitle(R.string.lost_password_post_title);
		// show
		pwdDialog.show();
	}

	public void onStart() {
		super.onStart();
	}

	public void onDestroyView() {

		// Persists only a user restored by preDoConnection; a fresh connection never sets user.
		if (user != null) {
			atLoginComp.saveLoginObject(user);
		}
		super.onDestroyView();
	}

	/**
	 * The token and ids go to the "account" file first, so they are saved before any list arrives.
	 */
	public void onConnectionSucceed() {
		// Initialisation des donners utilisateur à stocker
		
		settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("auth_token", auth_token);
		editor.putInt("id_rite", id_rite);
		editor.putInt("id_region", id_region);
		editor.commit();
		

		// Lancer le telechargement des listes de region et de rite
		ApiManager api = new ApiManager(getActivity(),Account.API_URL);
		api.downLoad((AbstractDownLoadHelper) loadHelperActu.addGet("auth_token", auth_token));

	}

	/**
	 * @param disconnect
	 *            the disconnect to set
	 */
	public void setDisconnect(boolean disconnect) {
		// Read by preDoConnection, so it must be set before that method runs.
		this.disconnect = disconnect;
	}

	// ------------------- FRAGLIB Callbacks start ---------------------------

	@Override
	public boolean onActionBarItemSelected(MenuItem item) {
		// Returns false for every item.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Whether back is consumed is left entirely to the login view.
		return atLoginView.onBackPressed();
	}

	// -------------------- FRAGLIB Callbacks end ----------------------------

	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isAvailable = true;
		// No active network and an active but unconnected network both count as offline.
		if (networkInfo == null || !networkInfo.isConnected()) {
			isAvailable = false;
		}
		return isAvailable;
	}

}
