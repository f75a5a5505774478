/*
 * Carries out the account-identifier actions: restoring data under an identifier the user
 * supplies, asking the server to replace the current identifier, and fetching an identifier with
 * an empty request. Each method posts one JSON request on the application's Volley queue and, on
 * success, writes the identifier into Prefs, where DataSync reads it for later syncs. The instance
 * methods keep the activity so their error handling can show dialogs. fetchNewIdentifier is static
 * and needs only a Context.
 */
package com.dalrolio.android.imquit.sync;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.net.JacksonRequest;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.fragment.dialog.IdentifierDialogFragment;
import com.dalrolio.android.imquit.task.sync.ClearSyncStateTask;
import com.dalrolio.android.imquit.task.sync.RestoreDataTask;
import com.dalrolio.web.imquit.dto.json.response.data.RestoreResponse;

public class IdentifierManager {
  private final Activity activity;
  private final StorageApplication storageApplication;

  /**
   * The activity's Application must be a StorageApplication, or this cast throws
   * ClassCastException.
   */
  public IdentifierManager(Activity activity) {
    this.activity = activity;
    this.storageApplication = (StorageApplication) activity.getApplication();
  }

  /**
   * Asks the server for the data stored under the given identifier. On success, RestoreDataTask
   * writes the data locally and the identifier is saved as the account's, so later syncs use it.
   * An auth failure shows the identifier-incorrect dialog; other errors are ignored.
   */
  public void restoreData(final String userIdentifier) {
    final JacksonRequest<RestoreResponse> request =
        new JacksonRequest<RestoreResponse>("https://www.server.example:9648/imquit/user/restoreData",
            userIdentifier,
            new TypeReference<RestoreResponse>() {
            }, new Response.Listener<RestoreResponse>() {
          @Override
          public void onResponse(RestoreResponse response) {
            new RestoreDataTask(storageApplication).execute(response);
            Prefs.setAccountUserIdentifier(storageApplication, userIdentifier);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error instanceof AuthFailureError) {
              DialogUtils.showIdentifierIncorrect(activity);
            }
          }
        });
    storageApplication.getRequestQueue().add(request);
  }

  /**
   * Sends the current identifier and expects a replacement back, which is stored, shown in the
   * dialog, and used to refresh the share button. On an auth failure, the replacement is read from
   * a response header instead and stored and shown the same way. Local sync state is then cleared,
   * and only after that finishes are pending records uploaded and the share button refreshed.
   */
  public void regenerateIdentifier(final IdentifierDialogFragment dialog) {
    final JacksonRequest<String> request =
        new JacksonRequest<String>("https://www.server.example:9648/imquit/user/newIdentifier",
            Prefs.getAccountUserIdentifier(storageApplication),
            new TypeReference<String>() {
            }, new Response.Listener<String>() {
          @Override
          public void onResponse(String newIdentifier) {
            Prefs.setAccountUserIdentifier(storageApplication, newIdentifier);
            dialog.getIdentifierView().setText(newIdentifier);
            dialog.updateShareButton();
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (error instanceof AuthFailureError) {
              String newIdentifier = error.networkResponse.headers.get("X-newIdentifier");
              Prefs.setAccountUserIdentifier(storageApplication, newIdentifier);
              dialog.getIdentifierView().setText(newIdentifier);
              new ClearSyncStateTask(storageApplication, new ResultCallback<Void>() {
                @Override
                public void onResult(Void aVoid) {
                  DataSync.uploadPendingRecords(storageApplication, activity);
                  dialog.updateShareButton();
                }
              }).execute();
            }
          }
        }
        );

    storageApplication.getRequestQueue().add(request);
  }

  /**
   * Requests an identifier with an empty body and stores whatever comes back; failures are ignored
   * and leave Prefs unchanged. The context's application context must be a StorageApplication.
   */
  public static void fetchNewIdentifier(final Context context) {
    final JacksonRequest<String> request =
        new JacksonRequest<String>("https://www.server.example:9648/imquit/user/newIdentifier", "",
            new TypeReference<String>() {
            }, new Response.Listener<String>() {
          @Override
          public void onResponse(String newIdentifier) {
            Prefs.setAccountUserIdentifier(context, newIdentifier);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

          }
        }
        );

    ((StorageApplication) context.getApplicationContext()).getRequestQueue().add(request);
  }
}
