/*
 * Sends real requests through BaseManager to the server that AppTest provides and collects every
 * callback, success or error, in one list in arrival order. next() waits for exactly one more
 * entry, so the test issues one request at a time and reads its outcome before sending the next.
 */
package com.renrador.android.manager;

import com.google.gson.JsonObject;
import com.renrador.android.AppTest;
import com.renrador.android.callback.LoaderCallback;
import com.renrador.android.goodphoton.net.Params;
import com.renrador.android.goodphoton.util.Strings;
import com.renrador.android.model.JsonResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** BaseManager's loaders, through ConnectionManager, against the stand-in's two servers. */
public class BaseManagerTest extends AppTest {

    /**
     * Results and exceptions share one list, so next can hand back whichever of the two arrived.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final LoaderCallback callback = new LoaderCallback() {
        @Override
        public void onComplete(Object result) {
            outcomes.add(result);
        }

        @Override
        public void onError(Exception error) {
            outcomes.add(error);
        }
    };

    /**
     * Waits through waitFor until the list has grown by one and returns that new entry; this is
     * correct only while a single request is pending.
     */
    private Object next() {
        int n = outcomes.size() + 1;
        waitFor(() -> outcomes.size() == n);
        return outcomes.get(n - 1);
    }

    @Test
    public void everyLoaderHandsOnItsReply() {
        BaseManager manager = new BaseManager(RuntimeEnvironment.getApplication());
        Params login = new Params();
        login.put("login", "demo");
        login.put("password", "demo");
        // For the PUT, module and action travel in the query string.
        String api = server.getUrl() + "/?module=a&action=login-try";
        // a reply type without a success flag reaches onComplete by PUT and by GET as well
        manager.loadPut(api, login, JsonObject.class, callback);
        assertTrue(((JsonObject) next()).get("success").getAsBoolean());
        // For the GET, module and action are added to the same Params as the login fields.
        login.put("module", "a");
        login.put("action", "login-try");
        manager.loadGet(server.getUrl() + "/", login, JsonObject.class, callback);
        assertTrue(((JsonObject) next()).get("success").getAsBoolean());

        // loadRaw posts its body to the sign-up: a wrong hash is an error, the right one brings a token
        String signUp = "{\"user\":\"demo\",\"hash\":\"" + Strings.getMD5("demo") + "\",\"uid\":\"t1\"}";
        // Renaming the hash key leaves the request without a hash; read as JsonResult, the failed
        // reply arrives through onError carrying the server's message.
        manager.loadRaw(server.getUrl() + "/signup", null, signUp.replace("\"hash\"", "\"x\""), JsonResult.class, callback);
        assertEquals("Неверный логин или пароль", ((Exception) next()).getMessage());
        // Read as a JsonObject, the reply is checked directly for its token field.
        manager.loadRaw(server.getUrl() + "/signup", null, signUp, JsonObject.class, callback);
        assertTrue(((JsonObject) next()).has("token"));
    }
}
