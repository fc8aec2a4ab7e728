/*
 * Background signup call. doInBackground runs off the main thread. It posts a JSON body with the
 * user name, an MD5 hex of the password and a time-based uid to the signup path on Prefs.getIp1(),
 * then reads the "token" field from the reply. onPostExecute runs on the main thread: on success
 * it stores the token in Prefs and in the static hash field, and otherwise it shows an "Error"
 * toast. The token field carries the result between the two phases.
 */
package com.renrador.android.json;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renrador.android.application.MaxTrack;
import com.renrador.android.utils.Prefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Api extends AsyncTask<String, Void, String> {
    private String userName = null;
    private String userPassword = null;
    private String token = null;
    /**
     * Static, so it is shared by every Api instance. It is written only by a successful
     * onPostExecute, and other code can read it.
     */
    public static String hash = "";
    public Api(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    @Override
    protected String doInBackground(String... params) {
        // Unique per call by time; for example, user "bob" at millisecond 1234 gives uid
        // "bob1234".
        String uid = userName+String.valueOf(System.currentTimeMillis());
        // User and uid are escaped with JSONObject.quote; the hash is hex and needs no escaping.
        // userPassword must be non-null, because getMD5 runs before the try block.
        String json = "{\"user\":" + JSONObject.quote(userName) + ",\"hash\":\"" + getMD5(userPassword) + "\",\"uid\":" + JSONObject.quote(uid) + "}";
        OkHttpClient client = MaxTrack.getClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(Prefs.getIp1() + "/signup")
                .post(body).build();
        try {
            Response response = client.newCall(request).execute();
            // Any failure, such as a network error, a body that is not JSON or a missing "token"
            // key, lands in the catch and leaves token null.
            JSONObject object = new JSONObject(response.body().string());
            token = object.getString("token");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Tests the token field rather than s; they hold the same value, because doInBackground
        // returns token.
        if (token != null) {
            Prefs.setHashCode(s);
            hash = s;
        } else {
            Toast.makeText(MaxTrack.context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private String getString(InputStream inputStream) {

        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "iso-8859-1"), 8
            );
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "n");
            }
            inputStream.close();

            return sb.toString();
        } catch (Exception e) {
            // Any read failure is logged and reported as null.
            Log.e("Buffer Error", "Error converting result " + e.toString());
            return null;
        }
    }

    public String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes(Charset.forName("UTF-8")));
            // %032x zero-pads to 32 hex digits; for example, a digest whose top byte is 0 still
            // yields 32 characters.
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
