/*
 * Models a user account for the login calls. The static Operation constants name the server
 * scripts for connect, disconnect, password reset and device-token save. Gson fills id and
 * authToken from the JSON keys id_account and auth_token. The @Param getters give the request
 * parameter names, marking username and device id as GET and password as POST.
 */
package com.jalnono.glamf.Model;

import com.jalnono.gofast.api.annotation.Param;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.constant.ParamType;
import com.google.gson.annotations.SerializedName;

public class Account
{
 /* ************** propriété statique ************************ */
	public static final Operation OP_CONNECT = new Operation ("/verif_pwd.php?","","data") ,
                            OP_DECONNECT = new Operation ("/deconnexion.php?","","data") ,
                            OP_RESET = new Operation ("/forgot_pwd.php?","","data") ,
                            DEVICE_TOKEN = new Operation ("/save_Device.php?","","data" ) ;
    /**
     * Public and not final, so any code can reassign this base address at runtime.
     */
    public static String API_URL = "https://www.lodge-portal.example/applimobile/";

 /* ************** propriété d'instance ************************* */
    @SerializedName("id_account")
    private  Integer id ;
    /**
     * Primitive int fields behind Integer accessors: the getters autobox, and passing null to
     * setIdRite or setIdRegion throws NullPointerException on unboxing.
     */
    private  int id_rite ;
    private  int id_region ;
    private  String id_dvc ;
    @SerializedName("auth_token")
    private String authToken;
    private String username,
                   password ;

    // constructor
    public Account(){}

    /**
     * The id is sent under the parameter name pk0, with no type given here.
     */
    @Param(name = "pk0")
    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }

    public Integer getIdRite() {  return id_rite; }

    public void setIdRite(Integer id_rite) {  this.id_rite = id_rite; }

    public Integer getIdRegion() {  return id_region; }

    public void setIdRegion(Integer id_region) {  this.id_region = id_region; }

    @Param(name = "login[id_dvc]", type = ParamType.GET)
    public String getId_dvc() { return id_dvc; }

    public void setId_dvc(String id_dvc) { this.id_dvc = id_dvc; }

    @Param(name = "login[password]", type = ParamType.POST)
	public String getPassword() {
        return password;
    }

	public void setPassword(String password) {
        this.password = password;
    }

    @Param(name = "login[username]", type = ParamType.GET)
	public String getUsername() {
        return username;
    }

	public void setUsername(String username) {
        this.username = username;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) { this.authToken = authToken; }
}
