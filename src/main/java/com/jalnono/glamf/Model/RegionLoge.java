package com.jalnono.glamf.Model;

import com.jalnono.gofast.api.constant.Operation;

/**
 * Element de la liste des regions des loges.
 */
public class RegionLoge {
    /* ************** propriété statique ************************ */
    public static final Operation OPT_LIST = new Operation("regions_loges.php?", "", "data");

    /* ************** propriété d'instance ************************* */
    private int id;
    private String nom;
}
