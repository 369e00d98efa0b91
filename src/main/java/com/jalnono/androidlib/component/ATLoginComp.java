/*
 * Drives a login and registration screen on an ATLoginView and leaves the actual authentication to
 * subclasses through abstract hooks. The constructor wires the four buttons, reads the subclass
 * configuration and may skip the form entirely when preDoConnection() reports an existing session.
 * attemptLogin() and attemptRegister() validate the fields, switch the view to progress and run an
 * AsyncTask. That task calls doConnection() or doRegister() off the UI thread, then reports back
 * through onConnectionFailed() or onConnectionSucceed() on the UI thread. Separately, one object
 * can be kept in a private app file and mirrored in the loginObject cache.
 */
package com.jalnono.androidlib.component;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.jalnono.androidlib.util.ATStringUtil;
import com.jalnono.androidlib.view.ATLoginView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public abstract class ATLoginComp {

    private ATLoginView mLoginV = null;
    private ATLoginConf mConf = null;
    private Context context;
    private static String NAME_FILE_LOGIN_SAVED = "loginObject";
    private Object loginObject;

    public ATLoginComp(ATLoginView mLoginView){
        this.mLoginV = mLoginView;
        context = mLoginView.getContext();
        // The view starts in the login form state before configure() runs.
        mLoginV.showFormsOrProgress(true, false);
        // configure() is called from the superclass constructor, so a subclass's own field
        // initializers have not run yet when it executes and must not be relied on.
        mConf = this.configure();

        mLoginV.getSignInButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        mLoginV.getRegisterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // (false, true) is the register form state, which RegisterTask also restores after
                // a failure.
                mLoginV.showFormsOrProgress(false, true);
            }
        });
        
        mLoginV.getRegisterButtonCancel().setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
                mLoginV.showFormsOrProgress(true, false);
            }
        });
        
        mLoginV.getRegisterButtonConfirm().setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
        
        // Runs synchronously during construction. On true, onConnectionSucceed() is called
        // directly, with no progress state and no background task.
        if(preDoConnection()){
        	onConnectionSucceed();
        }
    }  
    
    /**
     * The cache is cleared even if the file deletion fails. Context.deleteFile returns false when
     * no such file exists.
     */
    public Boolean deleteLoginObject(){
    	Log.i("ATLoginComp", "destruction du fichier contenant le loginObject");
    	loginObject = null;
    	return context.deleteFile(NAME_FILE_LOGIN_SAVED);
    }
    
    /**
     * The cache is updated before writing, so getLoginObject() returns the new object even when
     * the write fails. Every exception, including a non-serializable object, is only logged.
     */
    public void saveLoginObject(Object loginO) {
    	loginObject = loginO;
		try {
			// An existing file is overwritten.
			FileOutputStream out = context.openFileOutput(NAME_FILE_LOGIN_SAVED, Context.MODE_PRIVATE);
			OutputStream buffer = new BufferedOutputStream(out);
			ObjectOutput output = new ObjectOutputStream(buffer);
			try {
				output.writeObject(loginObject);
			} finally {
				// Closing the ObjectOutputStream flushes the buffer and closes the file stream
				// beneath it.
				output.close();
			}
			Log.i("ATLoginComp", "sauvegarde du client loginObject réussi.");
		} catch (Exception e) {
			Log.e("ATLoginComp", "erreur d'écriture pour loginObject");
		}
	}
    
    /**
     * When the file is absent or reading fails, the current cached value is returned unchanged,
     * which may be null or the last saved object.
     */
    public Object restoreLoginObject(){
    	try {
    		if(context.getFileStreamPath(NAME_FILE_LOGIN_SAVED).exists()){
	    		FileInputStream in = context.openFileInput(NAME_FILE_LOGIN_SAVED);
	    		BufferedInputStream buffer = new BufferedInputStream(in);
	    		ObjectInput input = new ObjectInputStream(buffer);
	    		
				try {
					loginObject = input.readObject(); 
				}
				finally{
					input.close();
				}
    		}
		} catch (Exception e) {//catch Exception to also cover ClassNotFoundException
			Log.e("ATLoginComp", "problème lors de la récupération du loginObject");
		}
		return loginObject;
    }
    
    /**
     * Reads only the cache and never the file, so it is null until a save or restore.
     */
    public Object getLoginObject(){
    	return loginObject;
    }
    
    

    /*****************************************************************************
	 ************************* login method section ******************************
	 ****************************************************************************/

    private UserLoginTask mAuthTask = null;
    /**
     * mAuthTask is non-null while a login task runs, so repeated taps are ignored until
     * onPostExecute or onCancelled clears it.
     */
    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Store values at the time of the login attempt.
        String passw = mLoginV.getPasswordEditText().getText().toString();
        String login = mLoginV.getLoginEditText().getText().toString();

        // Reset errors.
        mLoginV.resetErrorForLoginAndPassword();
        // Every check runs even after one fails, so the login and password fields each show their
        // own error in the same attempt.
        boolean cancel = false;

        if (!checkValidLogin(login)) {
            cancel = true;
        }

        if (TextUtils.isEmpty(passw)) {
        	mLoginV.printErrorPasswordRequired();
            cancel = true;
        } else if (passw.length() < ATStringUtil.PASSWORD_MIN_LENGTH) {
        	mLoginV.printErrorInvalidPassword();
            cancel = true;
        }

        // If there was an error; don't attempt login.
        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
        	mLoginV.showFormsOrProgress(false, false);
            // A new task is created for each attempt because an AsyncTask instance can be executed
            // only once.
            mAuthTask = new UserLoginTask();
            // The order matters: doInBackground reads the login at index 0 and the password at
            // index 1.
            mAuthTask.execute(login, passw);
        }
    }

    /**
     * Besides returning the result, this prints the matching error on the login field.
     */
    public boolean checkValidLogin(){
        return checkValidLogin(mLoginV.getLoginEditText().getText().toString());
    }

    private boolean checkValidLogin(String login){
        boolean retour = true;

        if(TextUtils.isEmpty(login)) {
        	mLoginV.printErrorLoginRequired();
            retour = false;
        } else if (mConf.loginIsEmail && !isValidEmail(login)) {
        	mLoginV.printErrorInvalidEmail();
            retour = false;
        }

        return retour;
    }
    
    public class UserLoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... loginAndPassword) {
            // Runs on a worker thread, so doConnection() must not touch the views.
            return doConnection(loginAndPassword[0],loginAndPassword[1]);
        }

        @Override
        protected void onPostExecute(final Boolean isConnectionSuccess) {
            mAuthTask = null;

            if (!isConnectionSuccess) {
            	onConnectionFailed();
            	// On failure the hook runs first, then the login form is shown again for a retry.
            	mLoginV.showFormsOrProgress(true, false);
            } else {
                // On success the view stays in the progress state, so onConnectionSucceed() has to
                // move the user on.
                onConnectionSucceed();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            mLoginV.showFormsOrProgress(true, false);
        }
    }
    /**
     * doConnection and doRegister run in the background; the other hooks run on the UI thread,
     * with configure and preDoConnection called from the constructor.
     */
    public abstract boolean doConnection(String login, String password);
    public abstract boolean doRegister(String login, String password);
    public abstract boolean preDoConnection();
    public abstract void onConnectionFailed();
    public abstract void onConnectionSucceed();
    public abstract void doDisconnect();
    public abstract ATLoginConf configure();

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    
	/*****************************************************************************
	 ************************* register method section ***************************
	 ****************************************************************************/
    
    private RegisterTask mRegisterTask = null;
    
	protected void attemptRegister() {
		if (mRegisterTask != null) {
            return;
        }
		
		String passw = mLoginV.getRegisterPasswordEditText().getText().toString();
		String confirmPass = mLoginV.getRegisterPasswordConfirmEditText().getText().toString();
		String login = mLoginV.getRegisterLoginEditText().getText().toString();
		
		mLoginV.resetErrorForRegister();
		
		boolean cancel = false;

        if (!checkValidLoginRegister(login)) {
            cancel = true;
        }

        // The checks are chained: the confirmation is compared only when the password is present
        // and passes ATStringUtil.isCorrectPassWord.
        if (TextUtils.isEmpty(passw)) {
        	mLoginV.printErrorPasswordRegisterRequired();
            cancel = true;
        } else if (!ATStringUtil.isCorrectPassWord(passw)) {
        	mLoginV.printErrorInvalidRegisterPassword();
            cancel = true;
        } else if (!passw.equals(confirmPass)){
        	mLoginV.printErrorNotCorrespondPassword();
            cancel = true;
        }

        // If there was an error; don't attempt registration.
        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the registration attempt.
        	mLoginV.showFormsOrProgress(false, false);
            mRegisterTask = new RegisterTask();
            // Same order as the login task: login first, password second.
            mRegisterTask.execute(login, passw);
        }
		
	}
    
    /**
     * Applies the same rules as checkValidLogin but reports through the register form's error
     * methods.
     */
    private boolean checkValidLoginRegister(String login){
        boolean retour = true;

        if(TextUtils.isEmpty(login)) {
        	mLoginV.printErrorLoginRegisterRequired();
            retour = false;
        } else if (mConf.loginIsEmail && !isValidEmail(login)) {
        	mLoginV.printErrorInvalidRegisterEmail();
            retour = false;
        }

        return retour;
    }
    
    public class RegisterTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... loginAndPassword) {
            return doRegister(loginAndPassword[0],loginAndPassword[1]);
        }

        @Override
        protected void onPostExecute(final Boolean isConnectionSuccess) {
        	mRegisterTask = null;

            // A failed registration uses the same failure hook as a login and returns to the
            // register form, not the login form.
            if (!isConnectionSuccess) {
            	onConnectionFailed();
            	mLoginV.showFormsOrProgress(false, true);
            } else {
                // A successful registration is treated like a successful login.
                onConnectionSucceed();
            }
        }

        @Override
        protected void onCancelled() {
        	mRegisterTask = null;
            mLoginV.showFormsOrProgress(false, true);
        }
    }
    
    /**
     * ATLoginConf is an inner class, so it needs an outer instance, which a subclass's configure()
     * supplies implicitly.
     */
    public class ATLoginConf {
        public boolean loginIsEmail = true;

        public ATLoginConf() {}
    }
}
