package com.jalnono.androidlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnono.R;

/**
 * Cette classe étend de RelativeLayout et implémente une vue de Login spécifique.
 * 	<br/>Plusieurs vues sont contenues :<br/>
 * 	- Partie login<br/>
 * 		- Login (EditText)<br/>
 * 		- Password (EditText)<br/>
 * 		- SignInButton<br/>
 * 		- Bouton d'accès au formulaire d'inscription (RegisterButton)<br/>
 * 	- Partie Formulaire d'inscription<br/>
 * 		- Welcome message (TextView)<br/>
 * 		- CGUWebView (WebView)<br/>
 * 		- Login register (EditText)<br/>
 * 		- Confirm Password (EditText)<br/>
 * 		- Change view to confirm registration RegisterButtonConfirm (Button)<br/>
 * 		- Change view to cancel registration :registrerButtonCancel (Button)<br/>
 * 
 * <br/>	
 * Tous les libellés des vues sont modifiables grâce aux attributs via (By soit en xml ou soit par des méthodes de la classe)<br/>
 *<br/>
 *	
 * <br/>Si de plus des libellés sont requis lors de certaines erreurs on peut appqiquer simplement
 * par un attribut en xml ou par des méthodes de la classes<br/>
 * 	Voici la liste des attributs pour les libellés:
 * <b>app:promptLogin="Login"</b><br/>
 * <b>app:promptPassword="Password"</b><br/>
 * <b>app:textSignInButton="Sign In"</b><br/>
 *<b>app:textRegisterButton="Register"</b><br/>
 *<br/>
 *<b>app:textConditionUtilisation="<i>This website works with cookies. By browsing it, you accept that theirs use is required</i>"</b><br/>
 *<b>app:promptLoginRegister="Login"</b><br/>
 *<b>app:promptPasswordRegister="Password"</b><br/>
 *<b>app:promptPasswordRegisterConfirm="Confirm password"</b><br/>
 *<b>app:textRegisterButtonConfirm="Valid"</b><br/>
 *<b>app:textRegisterButtonCancel="Cancel"</b><br/>
 *<b>app:loginStatusMessage="Registration being processed"</b><br/>
 *<br/>
 *
 * <br/>Pour les libellés qui aparraissent dans l'EdiText Password lorsque l'on tabule on peut mettre très 
 * simplement en xml:<ul><li>
 *<b>app:errorFieldRequired="This field is required"</b><br/>
 *</li><li><b>app:errorIncorrectLogin="Incorrect login"</b><br/>
 *</li><li><b>app:errorInvalidEmail="This email address is invalid"</b><br/>
 *</li><li><b>app:errorInvalidPassword="This password is too short"</b><br/>
 *</li><li><b>app:errorNotMatchPassword="Password is not correct"</b><br/>
 *</li></ul>
 *
 * <br/>Dans la même logique il y a une méthode setError par type d'editText qui initialise le message en attribut,
 * celle ci est utilisée pour rester cohérent à travers l'application.<br/>
 * Ce style s'applque uniquement au messages d'erreurs qui apparaissent à la tabulation dans les editText.
 *
 * 
 *
 */
public class ATLoginView extends RelativeLayout {
	
	/**
	 * EditText qui s'occupe de récuperer le login lors du login
	 */
	private EditText loginEditText;
	
	/**
	 * EditText qui s'occupe de récuperer le password nécessaire encore au login
	 */
	private EditText passwordEditText;
	
	/**
	 * Bouton qui affiche le formulaire d'inscription
	 */
	private Button registerButton;
	
	/**
	 * Bouton qui permet d'annuler le formulaire d'inscription
	 */
	private Button registerButtonCancel;
	
	/**
	 * Bouton qui permet de confirmer le formulaire d'inscription
	 */
	private Button registerButtonConfirm;
	
	/**
	 * View qui est la mère de toutes les infos concernants le login et mot de passe
	 */
	private View loginFormView;
	
	/**
	 * View qui contient tous ce qui concerne l'enregistrement et conditon d'utilisation
	 */
	private View registerFormView;
	
	/**
	 * View qui contient une barre de progression
	 */
	private View loginStatusView;
	
	/**
	 * Message qui apparait pendant l'enrgistrement ou le login
	 */
	private TextView loginStatusMessageTextView;
	
	/**
	 * Texte de reset du password
	 */
	private TextView passwordQuestionTextView;
	
	/**
	 * Bouton qui permet de se connecter
	 */
	private Button signInButton;

	/**
	 * Text de Bienvenue/message à associer au formulaire d'enregistrement
	 */
	private TextView welcomeQuestionTextView;
	
	/**
	 * La WebView pour afficher les condition d'utilisation
	 */
	private WebView cguWebView;
	
	/**
	 * Le login qui va être saisi lors de l'inscription
	 */
	private EditText registerLoginEditText;
	
	/**
	 * Le password qui va être saisi à l'inscription
	 */
	private EditText registerPasswordEditText;
	
	/**
	 * Le mot de passe de confirmation à l'inscription
	 */
	private EditText registerPasswordConfirmEditText;
	
	
	/**
	 * Libellé pour certaines erreurs lors du logins:<ul>
	 * - <li>login manquant avec setError</li>
	 * - <li>passeword manquant avec setError</li>
	 * - <li>echec login (password ou login inccorect)</li></ul>
	 * 
	 */
	///////////////Error textview/////////////////////////////////
	public static String strErrorFieldRequired = "ErrorFieldRequired";
	/**
	 * These error texts are static. Attributes read by any instance overwrite them for every
	 * ATLoginView, and the values persist after the view is gone.
	 */
	public static String strErrorIncorrectLogin = "ErrorIncorrectLogin";
	public static String strErrorInvalidEmail = "ErrorInvalidEmail";
	public static String strErrorInvalidPassword = "ErrorInvalidPassword";
	public static String strErrorNotMatchPassword = "ErrorNotMatchPassword";
	/**
	 * Created in initATLogin. One span instance colours every error text white.
	 */
	private ForegroundColorSpan fgcspan;
	
	
	public ATLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initATLogin(context, attrs);
	}

	public ATLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initATLogin(context, attrs);
	}

	/**
	 * Built in code: the layout is inflated with the default texts.
	 */
	public ATLoginView(Context context) {
		super(context);
		initATLogin(context, null);
	}
	
	
	private void initATLogin(Context context, AttributeSet attrs){
		int ecolor = getResources().getColor(android.R.color.white);
		fgcspan = new ForegroundColorSpan(ecolor);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout_ parameters on the root of the layout are
		// ignored before addView.
		View loginView = li.inflate(R.layout.atlogin_view, null);
		// The views must be found before getAndSetAttributes, which writes into them.
		findAndSetAllViews(loginView);
		addView(loginView);
		getAndSetAttributes(context.obtainStyledAttributes(attrs, R.styleable.atLoginAttrs));
	}
	
	/**
	 * Les vues du layout viennent initialiser les attributs
	 * @param loginView
	 */
	protected void findAndSetAllViews(View loginView){
		loginFormView = loginView.findViewById(R.id.login_form);
		registerFormView = loginView.findViewById(R.id.register_form);
		loginStatusView = loginView.findViewById(R.id.login_status);
		
		signInButton = (Button) loginView.findViewById(R.id.sign_in_button);
		registerButton = (Button) loginView.findViewById(R.id.register_button);
		registerButtonCancel = (Button) loginView.findViewById(R.id.register_button_cancel);
		registerButtonConfirm = (Button) loginView.findViewById(R.id.register_button_confirm);
		
		loginEditText = (EditText) loginView.findViewById(R.id.login_edittext);
		
		cguWebView = (WebView) loginView.findViewById(R.id.register_cgu);
		registerLoginEditText = (EditText) loginView.findViewById(R.id.register_login_edittext);
		registerPasswordEditText = (EditText) loginView.findViewById(R.id.register_password_edittext);
		registerPasswordConfirmEditText = (EditText) loginView.findViewById(R.id.register_confirm_password_edittext);

		passwordEditText = (EditText) loginView.findViewById(R.id.password_edittext);
		loginStatusMessageTextView = (TextView) loginView.findViewById(R.id.login_status_message);

		welcomeQuestionTextView = (TextView) loginView.findViewById(R.id.welcome_message);
		passwordQuestionTextView = (TextView) loginView.findViewById(R.id.password_reset);

	}
	
	/**
	 * Lecture des attributs et ajout à leur vues respectives. (Style ou xml).
	 * @param a
	 */
	protected void getAndSetAttributes(TypedArray a){
		//On modifie l'attribut de text du bouton de sign in
		
		String texte = a.getString(R.styleable.atLoginAttrs_textSignInButton);
		// Each attribute is optional. getString returns null when it is absent, and the text from
		// the layout is kept.
		if(texte != null)
			signInButton.setText(texte);
		texte = a.getString(R.styleable.atLoginAttrs_textRegisterButton);
		if(texte != null)
			registerButton.setText(texte);
		
		
		texte = a.getString(R.styleable.atLoginAttrs_textRegisterButtonCancel);
		if(texte != null)
			registerButtonCancel.setText(texte);
		texte = a.getString(R.styleable.atLoginAttrs_textRegisterButtonConfirm);
		if(texte != null)
			registerButtonConfirm.setText(texte);
		//On modifie les hints par défaut
		texte = a.getString(R.styleable.atLoginAttrs_promptLogin);
		if(texte != null){
			loginEditText.setHint(texte);
		}
	
		texte = a.getString(R.styleable.atLoginAttrs_textConditionUtilisation);
		if(texte != null){
			// The attribute is loaded as HTML inside a center tag, so any markup in it is
			// rendered.
			String html = "<center>" + texte + "</center>";
			cguWebView.loadData(html, "text/html; charset=utf-8", "utf-8");
			// A transparent background lets the background behind the WebView show through.
			cguWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_promptLoginRegister);
		if(texte != null){
			registerLoginEditText.setHint(texte);
		}
			
		texte = a.getString(R.styleable.atLoginAttrs_promptPasswordRegister);
		if(texte != null){
			registerPasswordEditText.setHint(texte);
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_promptPasswordRegisterConfirm);
		if(texte != null){
			registerPasswordConfirmEditText.setHint(texte);
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_promptPassword);
		if(texte != null){
			passwordEditText.setHint(texte);
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_loginStatusMessage);
		if(texte != null){
			loginStatusMessageTextView.setText(texte);
		}
		////////////////Lib erreur///////////////////////////
		
		texte = a.getString(R.styleable.atLoginAttrs_errorFieldRequired);
		if(texte != null){
			strErrorFieldRequired = texte;
		}
		texte = a.getString(R.styleable.atLoginAttrs_errorIncorrectLogin);
		if(texte != null){
			strErrorIncorrectLogin = texte;
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_errorInvalidEmail);
		if(texte != null){
			strErrorInvalidEmail = texte;
		}
		texte = a.getString(R.styleable.atLoginAttrs_errorInvalidPassword);
		if(texte != null){
			strErrorInvalidPassword = texte;
		}
		
		texte = a.getString(R.styleable.atLoginAttrs_errorNotMatchPassword);
		if(texte != null){
			strErrorNotMatchPassword = texte;
		}
		
		// recycle must come after the last read; the TypedArray must not be used afterwards.
		a.recycle();
	}
	
	/**
	 * Accesseur pour modifier le text
	 * @return
	 */
	public TextView getPasswordQuestionTextView() {
		return passwordQuestionTextView;
	}

	/**
	 * Accesseur pour modifier la webView
	 * @return
	 */
	public WebView getCguWebView() {
		return cguWebView;
	}

	/**
	 * Accesseur pour modifier le text
	 * @return
	 */
	public TextView getWelcomeQuestionTextView() {
		return welcomeQuestionTextView;
	}
	
	/**
	 * Methodes d'erreur : lors de la tabulation sur les champs edit text
	 * 
	 */
	
	public void printErrorLoginRequired(){
		loginEditText.setError(getSpannableStringForError(strErrorFieldRequired));
		// The focus moves to the field that holds the error.
		loginEditText.requestFocus();
	}
	
	public void printErrorLoginRegisterRequired(){
		registerLoginEditText.setError(getSpannableStringForError(strErrorFieldRequired));
		registerLoginEditText.requestFocus();
	}
	
	/**
	 * On va saisir automatiquement le login de l'ecran login en register
	 */
	public void setRegisterWithLogin(){
		String login = loginEditText.getText().toString();
		String registerLogin = registerLoginEditText.getText().toString();
		// Copies the login only when the register field is empty and the login is not, so text
		// already typed there is kept.
		if(registerLogin.length() == 0 && login.length() > 0){
			registerLoginEditText.setText(login);
		}
	}
	
	/**
	 * Permet de nettoyer login et password
	 */
	public void clearLoginAndPassWord(){
		// Clears the existing Editable in place rather than setting a new text.
		loginEditText.getText().clear();
		passwordEditText.getText().clear();
	}

	/**
	 * Methodes d'erreur : lors de la tabulation sur les champs edit text
	 * 
	 */
	
	public void printErrorInvalidEmail(){
		loginEditText.setError(getSpannableStringForError(strErrorInvalidEmail));
		loginEditText.requestFocus();
	}
	
	public void printErrorInvalidRegisterEmail(){
		registerLoginEditText.setError(getSpannableStringForError(strErrorInvalidEmail));
		registerLoginEditText.requestFocus();
	}

	private SpannableStringBuilder getSpannableStringForError(String text){
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
		// The span covers the whole text, for example 0 to 15 for "Incorrect login". The text must
		// not be null.
		ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
		return ssbuilder;
	}
	
	public void printErrorIncorrectLogin() {
		loginEditText.setError(getSpannableStringForError(strErrorIncorrectLogin));
		loginEditText.requestFocus();
	}

	/**
	 * Simple Toast de message d'erreur 
	 * @param message
	 */
	public void toastError(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void printErrorPasswordRequired(){
		passwordEditText.setError(getSpannableStringForError(strErrorFieldRequired));
		passwordEditText.requestFocus();
	}
	
	public void printErrorPasswordRegisterRequired(){
		registerPasswordEditText.setError(getSpannableStringForError(strErrorFieldRequired));
		registerPasswordEditText.requestFocus();
	}
	
	public void printErrorInvalidPassword() {
		passwordEditText.setError(getSpannableStringForError(strErrorInvalidPassword));
		passwordEditText.requestFocus();
	}
	
	public void printErrorInvalidRegisterPassword() {
		registerPasswordEditText.setError(getSpannableStringForError(strErrorInvalidPassword));
		registerPasswordEditText.requestFocus();
	}
	
	public void printErrorNotCorrespondPassword() {
		registerPasswordConfirmEditText.setError(getSpannableStringForError(strErrorNotMatchPassword));
		registerPasswordConfirmEditText.requestFocus();
	}

	
	/**
	 * Fonction qui permet de switcher entre les vues de login, de formulaire d'inscription et de progressView
	 * @param showLogin
	 * @param showRegister
	 */
	public void showFormsOrProgress(boolean showLogin, boolean showRegister) {
		// On affiche les formulaires rien du tout ou progress!!!
        loginFormView.setVisibility(showLogin ? View.VISIBLE : View.GONE);
        // (true, any) shows only the login form. (false, true) shows only the register form.
        // (false, false) shows only the progress view. showLogin always takes precedence over
        // showRegister.
        registerFormView.setVisibility((showRegister && !showLogin) ? View.VISIBLE : View.GONE);
        loginStatusView.setVisibility(showLogin || showRegister ? View.GONE : View.VISIBLE);
        // The login is copied whenever showRegister is true, even when showLogin hides the
        // register form.
        if(showRegister){
        	setRegisterWithLogin();
        }
	}

	/**
	 * Revient au formulaire de login via showFormsOrProgress
	 * @return true si le formulaire de login était masqué, false sinon
	 */
	public boolean onBackPressed() {
		// True when the login form was hidden, meaning register or progress was showing. False
		// when the login form was already visible before the switch.
		boolean keepApp = loginFormView.getVisibility() == View.GONE;
		showFormsOrProgress(true, false);
		return keepApp;
	}

	/**
	 * Remet à zero toutes les errors afin de pouvoir tout recommencer
	 * Le problème actuel c'est que il faudrait penser à la faire pour tous les champs
	 * donc si on rajoute des trucs ....
	 */
	public void resetErrorForLoginAndPassword() {
		// setError(null) removes both the error message and the icon. Register fields are cleared
		// separately by resetErrorForRegister.
		passwordEditText.setError(null);
		loginEditText.setError(null);
	}
	
	/**
	 * Remet à zero toutes les errors afin de pouvoir tout recommencer
	 * Le problème actuel c'est que il faudrait penser à la faire pour tous les champs
	 * donc si on rajoute des trucs ....
	 */
	public void resetErrorForRegister() {
		registerLoginEditText.setError(null);
		registerPasswordEditText.setError(null);
		registerPasswordConfirmEditText.setError(null);
	}


	/**
	 * Accesseur sur le bouton de sign in
	 * @return
	 */
	public Button getSignInButton() {
		return signInButton;
	}

	/**
	 * 
	 * @return
	 */
	public Button getRegisterButton() {
		return registerButton;
	}

	/**
	 * @return le loginEditText
	 */
	public EditText getLoginEditText() {
		return loginEditText;
	}

	/**
	 * @return le passwordEditText
	 */
	public EditText getPasswordEditText() {
		return passwordEditText;
	}

	public Button getRegisterButtonCancel() {
		return registerButtonCancel;
	}

	public Button getRegisterButtonConfirm() {
		return registerButtonConfirm;
	}

	/**
	 * @return le loginStatusMessageTextView
	 */
	public TextView getLoginStatusMessageTextView() {
		return loginStatusMessageTextView;
	}
	
	public EditText getRegisterLoginEditText() {
		return registerLoginEditText;
	}

	public EditText getRegisterPasswordEditText() {
		return registerPasswordEditText;
	}

	public EditText getRegisterPasswordConfirmEditText() {
		return registerPasswordConfirmEditText;
	}
}
