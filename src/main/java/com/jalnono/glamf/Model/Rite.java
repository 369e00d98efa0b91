package com.jalnono.glamf.Model;

import com.jalnono.gofast.api.constant.Operation;

/**
 * Element de la liste des rites (loges et actualites).
 */
public class Rite {
    /* ************** propriété statique ************************ */
    public static final Operation OPT_LIST = new Operation("rites.php?", "", "data");

    /* ************** propriété d'instance ************************* */
    private int id;
    private String nom;
}
