/*
 * Holds one lodge's record: address and rite text, the officers as Frere objects, the delegate
 * list and the next meeting as a Tenue. The @Adaptor getters turn these into display strings for
 * their view ids, and each officer getter builds its text from the stored Frere, so those officers
 * must be set before binding. After loading, setDelegues copies the first two delegates into d1
 * and d2, setId_ten copies the meeting id, and formatDate rewrites the meeting date. All three
 * read fields filled earlier, so they only work once the record has been loaded.
 */
package com.jalnono.glamf.Model;

import com.jalnono.glamf.R;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.annotation.SetView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FicheLoge {
    /* ************** propriété statique ************************ */
    public static final Operation OPT_Fiche = new Operation ("/loge.php?","","data" ) ;

    /* ************** propriété d'instance ************************* */

    //caracteristique

    private int   num,
            id,
            id_ten;
    private String nom,
            ville,
            adr1,
            adr2,
            region,
            cp,
            rite,
            orient,
            pdf;
    private Frere frere_h,
            frere_s,
            frere_t,
            frere_vm,
            frere_ad,
            frere_er,
            frere_d1,
            frere_d2;
    /**
     * Source list for setDelegues; only its first two entries ever reach d1 and d2.
     */
    private ArrayList<Frere> delegue_CS;
    private String assemblee,
            prochaine_tenue,
            lib_h;

    /**
     * Next meeting; getTenueDate, getPresenceAgape, getPresenceTenue, setId_ten and formatDate all
     * dereference it and throw NullPointerException while it is null.
     */
    private Tenue tenue;

    public FicheLoge (){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Adaptor(viewIdTab = R.id.loge_num)
    @SetView(viewIds=R.id.loge_num)
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Adaptor(viewIdTab = R.id.loge_nom)
    @SetView(viewIds=R.id.loge_nom)
    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    /**
     * Returns the value stored by setRite.
     */
    @Adaptor(viewIdTab = R.id.loge_rite)
    @SetView(viewIds=R.id.loge_rite)
    public String getRite_id() {
        return rite;
    }

    public void setRite(String rite_id) {
        this.rite = rite_id;
    }

    @Adaptor(viewIdTab = R.id.loge_adr1)
    @SetView(viewIds=R.id.loge_adr1)
    public String getAdr1() {
        return adr1;
    }

    public void setAdr1(String adr1) {
        this.adr1 = adr1;
    }

    @Adaptor(viewIdTab = R.id.loge_adr2)
    @SetView(viewIds=R.id.loge_adr2)
    public String getAdr2() {
        return adr2;
    }

    public void setAdr2(String adr2) {
        this.adr2 = adr2;
    }

    @Adaptor(viewIdTab = R.id.loge_cp)
    @SetView(viewIds=R.id.loge_cp)
    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    @Adaptor(viewIdTab = R.id.loge_ville)
    @SetView(viewIds=R.id.loge_ville)
    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    @Adaptor(viewIdTab = R.id.loge_region)
    @SetView(viewIds=R.id.loge_region)
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

//************FRERES************************************************

//VM
    @Adaptor(viewIdTab = R.id.bureau_nom_vm)
    @SetView(viewIds=R.id.bureau_nom_vm)
    public String getFrere_vm() {
        // Joins degree, surname and first name with single spaces, e.g. degree "M", nom "A",
        // prenom "B" gives "M A B"; a null part prints as "null", and a null frere_vm throws
        // NullPointerException.
        return frere_vm.getDegre() + " " +frere_vm.getNom() + " " + frere_vm.getPrenom() ;
    }

    /**
     * Returns the stored Frere itself, possibly null, whereas getFrere_vm returns only its display
     * string.
     */
    public Frere IsFrereVM() {
        return frere_vm;
    }
    public void setFrere_vm(Frere frere_vm) {
        this.frere_vm = frere_vm;
    }

//  Secrétaire
    @Adaptor(viewIdTab = R.id.bureau_nom_s)
    @SetView(viewIds=R.id.bureau_nom_s)
    public String getFrere_s() {
        return frere_s.getDegre() + " " +frere_s.getNom() + " " + frere_s.getPrenom();
    }

    public Frere IsFrereS(){
        return frere_s ;
    }
    public void setFrere_s(Frere frere_s) {
        this.frere_s = frere_s;
    }

// Trésorier
    @Adaptor(viewIdTab = R.id.bureau_nom_t)
    @SetView(viewIds=R.id.bureau_nom_t)
    public String getFrere_t() {
        return frere_t.getDegre() + " " + frere_t.getNom() + " " + frere_t.getPrenom();
    }
    public Frere IsFrereT(){
        return frere_t ;
    }
    public void setFrere_t(Frere frere_t) {
        this.frere_t = frere_t;
    }

// Hospitalier
    @Adaptor(viewIdTab = R.id.bureau_nom_h)
    @SetView(viewIds=R.id.bureau_nom_h)
    public String getFrere_h() {
        return frere_h.getDegre() + " " + frere_h.getNom() + " " + frere_h.getPrenom();
    }
    public Frere IsFrereH(){
        return frere_h ;
    }
    public void setFrere_h(Frere frere_h) {
        this.frere_h = frere_h;
    }

//expert reconniassement
    @Adaptor(viewIdTab = R.id.bureau_nom_er)
    @SetView(viewIds=R.id.bureau_nom_er)
    public String getFrere_er() {
        return frere_er.getDegre() + " " + frere_er.getNom() + " " + frere_er.getPrenom();
    }
    public Frere IsFrereER(){
        return frere_er ;
    }
    public void setFrere_er(Frere frere_er) {
        this.frere_er = frere_er;
    }

    @Adaptor(viewIdTab = R.id.bureau_nom_ad)
    @SetView(viewIds=R.id.bureau_nom_ad)
    public String getFrere_ad() {
        return frere_ad.getDegre() + " " + frere_ad.getNom() + " " + frere_ad.getPrenom();
    }

    public Frere IsFrereAD(){
        return frere_ad ;
    }
    public void setFrere_ad(Frere frere_ad) {
        this.frere_ad = frere_ad;
    }

    public String getLib_h() {
        return lib_h;
    }

    public void setLib_h(String lib_h) {
        this.lib_h = lib_h;
    }
//    Délégues
    @Adaptor(viewIdTab = R.id.bureau_nom_d1)
    @SetView(viewIds=R.id.bureau_nom_d1)
    public String getFrere_d1() {
        // frere_d1 is set only by setFrere_d1 or setDelegues; before either runs it is null and
        // this throws NullPointerException.
        return frere_d1.getDegre() + " " + frere_d1.getNom() + " " + frere_d1.getPrenom();
    }
    public void setFrere_d1(Frere frere_d1) {
        this.frere_d1 = frere_d1;
    }

    @Adaptor(viewIdTab = R.id.bureau_nom_d2)
    @SetView(viewIds=R.id.bureau_nom_d2)
    public String getFrere_d2() {
        // Stays null, and throws here, if delegue_CS had fewer than two entries when setDelegues
        // ran.
        return frere_d2.getDegre() + " " + frere_d2.getNom() + " " + frere_d2.getPrenom();
    }
    public void setFrere_d2(Frere frere_d2) {
        this.frere_d2 = frere_d2;
    }

    public ArrayList<Frere> getDelegue_CS() {
        return delegue_CS;
    }

    public void setDelegue_CS(ArrayList<Frere> delegue_CS) {
        this.delegue_CS = delegue_CS;
    }

    /**
     * Copies entries 0 and 1 of delegue_CS into d1 and d2: with one entry only d1 changes, with
     * none or a null list neither does, and later entries are ignored.
     */
    public void setDelegues(){
        if(delegue_CS!=null && !delegue_CS.isEmpty()) {
            setFrere_d1(delegue_CS.get(0));
            if (delegue_CS.size() > 1) {
                setFrere_d2(delegue_CS.get(1));
            }
        }

    }
//  autres
    @Adaptor(viewIdTab = R.id.bureau_ass)
    @SetView(viewIds=R.id.bureau_ass)
    public String getAssemblee() {
        return assemblee;
    }

    public void setAssemblee(String assemblee) {
        this.assemblee = assemblee;
    }

    public String getProchaine_tenue() {
        return prochaine_tenue;
    }

    public void setProchaine_tenue(String prochaine_tenue) {
        this.prochaine_tenue = prochaine_tenue;
    }

    public int getId_ten() {
        return id_ten;
    }

    /**
     * Takes no argument and copies the id of the current tenue, so setTenue has to run first;
     * getId_ten returns 0 until then.
     */
    public void setId_ten() {
        this.id_ten = tenue.getId();
    }

    @Adaptor(viewIdTab = R.id.loge_orient)
    @SetView(viewIds=R.id.loge_orient)
    public String getOrient() {
        return orient;
    }

    public void setOrient(String orient) {
        this.orient = orient;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    @Adaptor(viewIdTab = R.id.cal_date)
    @SetView(viewIds=R.id.cal_date)
    public String getTenueDate() {

        // Returns the date as stored in tenue, so it reads dd/MM/yyyy only after formatDate has
        // run.
        return this.tenue.getDate();
    }

    public Tenue getTenue(){
        return  tenue;
    }

    public int getPresenceAgape(){
        return tenue.getAgape();
    }

    public int getPresenceTenue(){
        return tenue.getPresence();
    }

    // Convertit la date de la tenue de yyyy/MM/dd en dd/MM/yyyy
    public void formatDate(){

        // Parses with default lenient settings, so an out-of-range month or day rolls over into
        // the next month or year instead of failing, and text after the day is ignored.
        SimpleDateFormat form = new SimpleDateFormat("yyyy/MM/dd");

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        String reformattedStr = null;
        try {
            // On ParseException setDate is skipped, so the date keeps its original text and only a
            // stack trace is printed.
            reformattedStr = myFormat.format(form.parse(this.tenue.getDate()));
            // Overwrites the Tenue's own date, so a second call would parse dd/MM/yyyy text as
            // yyyy/MM/dd and, being lenient, yield a different date rather than an error; call it
            // once per loaded tenue.
            this.tenue.setDate(reformattedStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    public void setTenue(Tenue tenue){
        this.tenue = tenue;
    }


}
