package com.jalnono.glamf.Model;

import com.jalnono.gofast.api.constant.Operation;

/**
 * Fiche d'une actualite : texte vaut "true" quand elle a une page web, pdf est le document joint
 * ("" sans document).
 */
public class FicheActu {
    /* ************** propriété statique ************************ */
    public static final Operation OPT_Fiche = new Operation("fiche_actu.php?", "", "data");

    /* ************** propriété d'instance ************************* */
    private int id;
    private String texte,
                   pdf;

    public int getId() {
        return id;
    }

    public String getTexte() {
        return texte;
    }

    public String getPdf() {
        return pdf;
    }
}
