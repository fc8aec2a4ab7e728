/*
 * Builds the login request by packing credentials, device identifiers, language and app version
 * into Params. It hands them to BaseManager.load, which targets the address getURL gives for id
 * 201 and parses the reply as LoginResult.
 */
package com.renrador.android.manager;

import android.content.Context;

import com.renrador.android.callback.LoaderCallback;
import com.renrador.android.goodphoton.net.Params;
import com.renrador.android.json.LoginResult;
import com.renrador.android.utils.Utility;

public class AuthManager extends BaseManager {
  private static final String LOGIN = "login";
  private static final String PASSWORD = "password";

  public AuthManager(final Context context) {
    super(context);
  }

  public void login(final String login, final String password, final String dtoken, final LoaderCallback loaderCallback) {
    Params params = new Params();
    params.put("apikey", "YOUR_API_KEY");
    params.put(LOGIN, login);
    params.put(PASSWORD, password);
    params.put("ostype", "1");
    params.put("dimei", Utility.getIMEI(getContext()));
    params.put("dtoken", dtoken);
    params.put("lang", Utility.getAppLang());
    params.put("app_version", "3.3.41");
    // Id 201 is the only id getURL maps to a path, here the login-try action.
    String url = getURL(201);
    // Parsing, the success check and callback dispatch all happen in load, and loaderCallback may
    // be null.
    load(url, params, LoginResult.class, loaderCallback);
  }
}
