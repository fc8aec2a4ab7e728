/*
 * Wraps ConnectionManager requests so each reply string is parsed into a typed object and routed
 * to a LoaderCallback as either onComplete or onError. The four load variants differ mainly in
 * which ConnectionManager method they call. Each creates a fresh ConnectionManager per request and
 * passes an anonymous ConnectionListener that checks, in order, for an empty body, a parse
 * failure, a null result and then the success flag of JsonResult objects. getURL builds endpoint
 * addresses from the host stored in Prefs, and subclasses assemble Params and call these methods.
 */
package com.renrador.android.manager;

import android.content.Context;

import com.renrador.android.callback.LoaderCallback;
import com.renrador.android.goodphoton.net.ConnectionListener;
import com.renrador.android.goodphoton.net.ConnectionManager;
import com.renrador.android.goodphoton.net.Params;
import com.renrador.android.goodphoton.util.Strings;
import com.renrador.android.model.Json;
import com.renrador.android.model.JsonResult;
import com.renrador.android.model.exception.JsonResultException;
import com.renrador.android.utils.Prefs;

/**
 * BaseManager for network load
 *
 * @see ConnectionManager
 * @see ConnectionListener
 * @see LoaderCallback
 */
public class BaseManager {
  /**
   * Handed to every ConnectionManager created here; the manager holds a strong reference to
   * whatever Context it was given.
   */
  private Context context;

  /**
   * Package-private, so managers can only be created from this package.
   */
  BaseManager(final Context context) {
    this.context = context;
  }

  /**
   * Prefs.getIp2 is read on every call, so a changed host applies to the next request. Only id 201
   * has a path: host "h" gives "h/?module=a&action=login-try", while any other id gives just "h/".
   */
  static String getURL(int id) {
    String url = Prefs.getIp2() + "/";
    String urlPart = "";
    switch (id) {
      case 201:
        urlPart = "?module=a&action=login-try";
        break;

      default:
        break;
    }
    return url + urlPart;
  }

  /**
   * loaderCallback may be null, in which case the reply is still checked for emptiness and parsed,
   * but nothing is reported. Results reach onComplete typed as Object, so callers cast to
   * classType themselves.
   */
  public final void load(String url, Params params, final Class classType, final LoaderCallback loaderCallback) {
    ConnectionManager connectionManager = new ConnectionManager(getContext());
    connectionManager.load(url, params, new ConnectionListener() {

      @Override
      public void onLoad(String content) {
        // A null, empty or whitespace-only body is reported as an error before parsing, so
        // Json.getFromJson never receives it.
        if (content == null || content.trim().isEmpty()) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server send empty result"));
          }
          return;
        }
        Object object;
        // Any exception from parsing, such as a body that is not JSON or does not fit classType,
        // is reported as one generic JsonResultException, and the caught exception is not passed
        // on.
        try {
          object = Json.getFromJson(content, classType);
        } catch (Exception e) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server result parse error"));
          }
          return;
        }
        // With no callback there is nobody to notify, so the null and success checks are skipped.
        if (loaderCallback != null) {
          // A null parse result goes to onError as malformed instead of reaching onComplete.
          if (object == null) {
            if (loaderCallback != null) {
              loaderCallback.onError(new JsonResultException("Server result malformed JSON"));
            }
            return;
          } else {
            // Only results that are JsonResult instances carry a success flag; any other classType
            // goes straight to onComplete once parsed.
            if (object instanceof JsonResult) {
              JsonResult serverResult = (JsonResult) object;
              if (!serverResult.isSuccess()) {
                // A failed server result surfaces as onError, with the server's message passed
                // through Strings.optString as the error text.
                String message = Strings.optString(serverResult.getMessage());
                loaderCallback.onError(new JsonResultException(message));
                return;
              }
            }
            loaderCallback.onComplete(object);
          }
        }
      }

      @Override
      public void onError(Exception e) {
        // Transport failures from ConnectionManager are forwarded unchanged rather than wrapped in
        // JsonResultException.
        if (loaderCallback != null) {
          loaderCallback.onError(e);
        }
      }
    });
  }

  /**
   * Same reply handling as load, but the request goes through ConnectionManager.loadPut.
   */
  protected final void loadPut(String url, Params params, final Class classType, final LoaderCallback loaderCallback) {
    ConnectionManager connectionManager = new ConnectionManager(getContext());
    connectionManager.loadPut(url, params, new ConnectionListener() {
      @Override
      public void onLoad(String content) {
        if (content == null || content.trim().isEmpty()) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server send empty result"));
          }
          return;
        }
        Object object;
        try {
          object = Json.getFromJson(content, classType);
        } catch (Exception e) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server result parse error"));
          }
          return;
        }
        if (loaderCallback != null) {
          if (object == null) {
            if (loaderCallback != null) {
              loaderCallback.onError(new JsonResultException("Server result malformed JSON"));
            }
            return;
          }
          if (object instanceof JsonResult) {
            JsonResult serverResult = (JsonResult) object;
            if (!serverResult.isSuccess()) {
              String message = Strings.optString(serverResult.getMessage());
              loaderCallback.onError(new JsonResultException(message));
              return;
            }
          }
          loaderCallback.onComplete(object);
        }
      }

      @Override
      public void onError(Exception e) {
        if (loaderCallback != null) {
          loaderCallback.onError(e);
        }
      }
    });
  }

  /**
   * Same reply handling as load, but the request goes through ConnectionManager.loadGet.
   */
  protected final void loadGet(String url, Params params, final Class classType, final LoaderCallback loaderCallback) {
    ConnectionManager connectionManager = new ConnectionManager(getContext());
    connectionManager.loadGet(url, params, new ConnectionListener() {
      @Override
      public void onLoad(String content) {
        if (content == null || content.trim().isEmpty()) {
          if (loaderCallback != null) {
            // Unlike the other variants, the empty-body error here also carries the raw reply,
            // which is null or blank at this point.
            loaderCallback.onError(new JsonResultException("Server send empty result", content));
          }
          return;
        }
        Object object;
        try {
          object = Json.getFromJson(content, classType);
        } catch (Exception e) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server result parse error"));
          }
          return;
        }
        if (loaderCallback != null) {
          if (object == null) {
            if (loaderCallback != null) {
              loaderCallback.onError(new JsonResultException("Server result malformed JSON"));
            }
            return;
          } else {
            if (object instanceof JsonResult) {
              JsonResult serverResult = (JsonResult) object;
              if (!serverResult.isSuccess()) {
                String message = Strings.optString(serverResult.getMessage());
                loaderCallback.onError(new JsonResultException(message));
                return;
              }
            }
            loaderCallback.onComplete(object);
          }
        }
      }

      @Override
      public void onError(Exception e) {
        if (loaderCallback != null) {
          loaderCallback.onError(e);
        }
      }
    });
  }

  /**
   * Passes the caller's content string to ConnectionManager.loadRaw along with params. Unlike the
   * other variants it is not final, so subclasses may override it.
   */
  protected void loadRaw(String url, Params params, final String content, final Class classType, final LoaderCallback loaderCallback) {
    ConnectionManager connectionManager = new ConnectionManager(getContext());
    connectionManager.loadRaw(url, params, content, new ConnectionListener() {
      @Override
      public void onLoad(String content) {
        // The listener's content parameter shadows the method's content argument, so this checks
        // the server reply, not what was sent.
        if (content == null || content.trim().isEmpty()) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server send empty result"));
          }
          return;
        }
        Object object;
        try {
          object = Json.getFromJson(content, classType);
        } catch (Exception e) {
          if (loaderCallback != null) {
            loaderCallback.onError(new JsonResultException("Server result parse error"));
          }
          return;
        }
        if (loaderCallback != null) {
          if (object == null) {
            if (loaderCallback != null) {
              loaderCallback.onError(new JsonResultException("Server result malformed JSON"));
            }
            return;
          } else {
            if (object instanceof JsonResult) {
              JsonResult serverResult = (JsonResult) object;
              if (!serverResult.isSuccess()) {
                String message = Strings.optString(serverResult.getMessage());
                loaderCallback.onError(new JsonResultException(message));
                return;
              }
            }
            loaderCallback.onComplete(object);
          }
        }
      }

      @Override
      public void onError(Exception e) {
        if (loaderCallback != null) {
          loaderCallback.onError(e);
        }
      }
    });
  }

  /**
   * @return the context
   */
  public Context getContext() {
    return context;
  }
}
