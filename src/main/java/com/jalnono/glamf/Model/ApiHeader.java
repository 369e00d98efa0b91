/*
 * Holds the status header Gson reads from an API reply: a numeric code, a label for the client,
 * one for the developer, and a session id.
 */
package com.jalnono.glamf.Model;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

public class ApiHeader {

    /* ************** propriété statique ************************ */
    public static final int CodeOK = 200 ;
    @SerializedName("code")
    int code ;
    @SerializedName("lbl_cli")
    private String labelClient;
    @SerializedName("lbl_dev")
    private String labelDeveloppeur;
    private String id_session ;

    public int getCode() {
        return  code ;
    }

    public String getIdSession () {       return  id_session; }

    public String getLabelDeveloppeur() {
        return labelDeveloppeur;
    }

    public String getLabelClient() {
        return labelClient;
    }

    public boolean isOK() {
        // True only for code 200; a reply without a code key leaves the field at 0 and counts as
        // failure.
        return (code == CodeOK );
    }

    public void ShowError(Context ctx ) {
        Toast.makeText(ctx, labelClient , Toast.LENGTH_LONG).show();
    }
}
