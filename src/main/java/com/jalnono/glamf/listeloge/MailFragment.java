/*
 * Sends a message to one person through the API and reports the server's answer in a toast.
 * onCreate reads the arguments and the stored auth token, builds the ApiManager and sets the
 * action bar title and up arrow; onCreateView, which runs after it, shows the recipient and wires
 * the send button. The button posts the recipient id, subject and body through loadHelperSendMail,
 * whose callback parses the response header and picks the toast. The home item pops the back stack
 * to leave the screen.
 */
package com.jalnono.glamf.listeloge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.ApiHeader;
import com.jalnono.glamf.Model.Mail;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;

/**
 * Sends a mail to one person. ID_PERSONNE, LOGE and IDENTITE are read from the arguments as
 * Strings in onCreate.
 */
public class MailFragment extends Fragment {
    /**
     * Read in onCreate from the "account" preferences and sent as the auth_token query parameter
     * of each send.
     */
    private String auth_token;
    private SharedPreferences auth;
    private ApiManager api;
    private ImageButton sendMail;
    private TextView destinataire;
    private EditText sujet;
    private EditText contenu;
    /**
     * idPersonne is posted as "mat"; identite is only displayed as the recipient.
     */
    private String idPersonne, identite;
    /**
     * Header of the latest reply, replaced on each response.
     */
    private ApiHeader header;
    public static final String ID_PERSONNE = "idPersonne";
    public static final String LOGE = "loge";
    public static final String IDENTITE = "identite";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_loge, container, false);
        destinataire = (TextView) view.findViewById(R.id.destinataire);
        // identite is already set because onCreate runs before onCreateView.
        destinataire.setText(identite);
        sujet = (EditText) view.findViewById(R.id.objet_input);
        contenu = (EditText) view.findViewById(R.id.corps_input);
        sendMail = (ImageButton) view.findViewById(R.id.sendMail);
        // Locks the drawer closed and hides its toggle while composing; ListLogesFragment unlocks
        // them when its view is created.
        MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends one request with the fields' current text; nothing is checked
                // before sending.
                api.downLoad((AbstractDownLoadHelper) loadHelperSendMail
                        .addGet("auth_token",auth_token)
                        .addPost("mat", idPersonne)
                        .addPost("sujet", sujet.getText().toString())
                        .addPost("contenu", contenu.getText().toString()));
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Pans the window instead of resizing it when the keyboard opens, keeping the focused
        // field in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        identite = getArguments().getString(IDENTITE);
        // The cast requires the host to be an ActionBarActivity; the title shown is the LOGE
        // argument.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String loge = getArguments().getString(LOGE);
        actionBar.setTitle(loge);
        idPersonne = getArguments().getString(ID_PERSONNE);
        auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
        api = new ApiManager(getActivity(), Account.API_URL);

    }

    private JsonDownLoadHelper loadHelperSendMail = new JsonDownLoadHelper(Mail.OPT_SEND, Mail.class) {
        @Override
        public void onFinalResult(String parsingResponse, AjaxStatus status,
                                  Object obj) {
            // Only the "header" object of the response is read, using the helper's shared parser.
            JsonObject jsonForClass = ApiUtil.getJsonObjectFromPath(parsingResponse, "header");
            header = JsonDownLoadHelper.parser.fromJson(jsonForClass, ApiHeader.class);
            // A non-OK header shows a toast only for codes 405 to 408; any other code gives no
            // feedback.
            if(header.isOK()){
                Toast.makeText(getActivity(), "Mail envoyé", Toast.LENGTH_SHORT).show();
            }
            else{
                if(header.getCode() == 405){
                    Toast.makeText(getActivity(), "Votre mail est introuvable", Toast.LENGTH_SHORT).show();
                }
                else if(header.getCode() == 406){
                    Toast.makeText(getActivity(), "Mail de destination non trouvé", Toast.LENGTH_SHORT).show();
                }
                else if(header.getCode() == 407){
                    Toast.makeText(getActivity(), "Précisez un sujet", Toast.LENGTH_SHORT).show();
                }
                else if(header.getCode() == 408){
                    Toast.makeText(getActivity(), "Pas de message", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate arrives as android.R.id.home; popping the back
            // stack returns to the previous screen, and true marks the item handled.
            case android.R.id.home:
                FragmentManager frgManager = getActivity().getSupportFragmentManager();
                frgManager.popBackStack();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
