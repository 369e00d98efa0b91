/*
 * Holds one news item, with OPT_LIST naming the server script for the list. Its date, title and
 * category getters carry @Adaptor view ids, so an annotation-reading binder, like the one in
 * MembreAdapter's constructor, pairs each getter with actu_date, actu_titre or actu_cat.
 */
package com.jalnono.glamf.Model;

import com.jalnono.glamf.R;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.annotation.SetView;

import java.util.HashMap;

public class Actualite {
    /* ************** propriété statique ************************ */
    public static final Operation OPT_LIST = new Operation ("actu.php?","","data" ) ;

    /* ************** propriété d'instance ************************* */
    private int id ;
    private String categorie,
                    titre,
                    date;

    @Adaptor(viewIdTab = R.id.actu_date)
    @SetView(viewIds=R.id.actu_date)
    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Adaptor(viewIdTab = R.id.actu_titre)
    @SetView(viewIds=R.id.actu_titre)
    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    @Adaptor(viewIdTab = R.id.actu_cat)
    @SetView(viewIds=R.id.actu_cat)
    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    /**
     * Replaces the category text with the name mapped to id_cat; an id missing from the map sets
     * the category to null, and a null map throws NullPointerException.
     */
    public void setCategorie(int id_cat, HashMap<Integer, String> hashMap) {
        String newCat = hashMap.get(id_cat);
        this.categorie = newCat;
    }
}
