/*
 * Declares the Retrofit calls the app makes to its server. Most of them post form fields to an
 * action named in a query string, which resolves against the base URL's path, and authenticate
 * with apikey plus userhash. loginUser instead sends login and password along with device details.
 * signUp and getPositions send request bodies to root paths, which by Retrofit rules replace any
 * path in the base URL.
 */
package com.renrador.android.api;

import com.renrador.android.json.LoginResult;
import com.renrador.android.json.ReportResult;
import com.renrador.android.model.ClientLoginRequest;
import com.renrador.android.model.ClientLoginResponse;
import com.renrador.android.model.SignUpBody;
import com.renrador.android.model.exception.CarDoor;
import com.renrador.android.utils.UpdateDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiClient {
    /**
     * Sends the login and password together with the OS type, device fields and app version; the
     * server's reply is parsed into LoginResult.
     */
    @FormUrlEncoded
    @POST("?module=a&action=login-try")
    Call<LoginResult> loginUser(@Field("apikey") String apiKey,
                                @Field("login") String login,
                                @Field("password") String password,
                                @Field("ostype") String ostype,
                                @Field("dimei") String dimei,
                                @Field("dtoken") String dtoken,
                                @Field("app_version") String version);

    /**
     * Has no fields, so it is not form-encoded; the raw ResponseBody is returned unconverted and
     * should be closed by the caller.
     */
    @POST("?module=auth&action=logout")
    Call<ResponseBody> logout();

    /**
     * Posts the current app version for the user's OS type; the reply is read into UpdateDialog.
     */
    @FormUrlEncoded
    @POST("?module=a&action=update_ver")
    Call<UpdateDialog> updateVersion(@Field("apikey") String apiKey,
                                     @Field("userhash") String userhash,
                                     @Field("ostype") String ostype,
                                     @Field("app_version") String version);

    @FormUrlEncoded
    @POST("?module=a&action=report_list")
    Call<ReportResult> getReports(@Field("apikey") String apiKey,
                                  @Field("userhash") String userhash,
                                  @Field("fid") String fid);

    /**
     * Optional fields passed as null, such as rpt, are left out of the form by Retrofit rather
     * than sent empty.
     */
    @FormUrlEncoded
    @POST("?module=a&action=static_repots")
    Call<String> getReport(@Field("apikey") String apiKey,
                           @Field("userhash") String userhash,
                           @Field("adr") String adr,
                           @Field("car") String car,
                           @Field("dt1") String dt1,
                           @Field("dt2") String dt2,
                           @Field("json") String json,
                           @Field("stl") String stl,
                           @Field("rpt") Integer rpt);

    /**
     * car is an Integer here, so null omits it from the request; the door calls below take an int
     * and always send it.
     */
    @FormUrlEncoded
    @POST("?module=a&action=tracking-daymap")
    Call<String> getTracking(@Field("apikey") String apiKey,
                                @Field("userhash") String userhash,
                                @Field("dt") String dt,
                                @Field("car") Integer car,
                                @Field("trk") String trk,
                                @Field("ads") String ads,
                                @Field("crd") String crd,
                                @Field("path") String path,
                                @Field("tbl") String tbl);

    @FormUrlEncoded
    @POST("?module=a&action=dashboard")
    Call<String> getDashboard(@Field("apikey") String apiKey,
                              @Field("userhash") String userhash,
                              @Field("car") String car,
                              @Field("fid") String fid,
                              @Field("dt") String dt,
                              @Field("grp") String grp,
                              @Field("ostype") String ostype,
                              @Field("app_version") String version);

    /**
     * Reads the door state of one car; the reply is parsed into CarDoor.
     */
    @FormUrlEncoded
    @POST("?module=a&action=getDoorStatus")
    Call<CarDoor> getCarDoorStatus(@Field("apikey") String apiKey,
                              @Field("userhash") String userhash,
                              @Field("car") int car);

    /**
     * set carries the requested state as a string, and the answer comes back in the same CarDoor
     * shape as the status query.
     */
    @FormUrlEncoded
    @POST("?module=a&action=setDoorStatus")
    Call<CarDoor> setCarDoorStatus(@Field("apikey") String apiKey,
                                   @Field("userhash") String userhash,
                                   @Field("car") int car,
                                   @Field("set") String set);

    /**
     * The ClientLoginRequest is serialized as the request body by the configured converter, and
     * the reply is parsed as ClientLoginResponse.
     */
    @POST("/signup")
    Call<ClientLoginResponse> signUp(@Body ClientLoginRequest body);

    @POST("/positions")
    Call<String> getPositions(@Body SignUpBody body);
}
