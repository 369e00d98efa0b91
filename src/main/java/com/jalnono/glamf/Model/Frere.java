/*
 * Holds a member's data, exposed only through getters, with FRERE_LIST naming the freres.php?
 * request.
 */
package com.jalnono.glamf.Model;

import com.jalnono.glamf.R;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.bind.annotation.Adaptor;

/**
 * Membre d'une loge (officier d'une fiche de loge ou ligne de la liste des membres).
 */
public class Frere {
    /* ************** propriété statique ************************ */
    public static final Operation FRERE_LIST = new Operation("freres.php?", "", "data");

    /* ************** propriété d'instance ************************* */
    private int matricule;
    /**
     * No code in this class assigns these fields; each getter returns its field as is, which stays
     * null or 0 until it is set elsewhere.
     */
    private String degre,
                   nom,
                   prenom,
                   mobile,
                   dom,
                   mail;

    public int getMatricule() {
        return matricule;
    }

    @Adaptor(viewIdTab = R.id.membre_degre)
    public String getDegre() {
        return degre;
    }

    @Adaptor(viewIdTab = R.id.membre_nom)
    public String getNom() {
        return nom;
    }

    @Adaptor(viewIdTab = R.id.membre_prenom)
    public String getPrenom() {
        return prenom;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDom() {
        return dom;
    }

    public String getMail() {
        return mail;
    }
}
