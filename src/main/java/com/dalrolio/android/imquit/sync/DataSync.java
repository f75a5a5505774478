/*
 * Keeps local addiction records in step with the server by chaining Volley requests and background
 * tasks, each step starting the next from its callback. checkAndSync is the entry point. A device
 * without a user identifier creates a guest account on the server together with its first upload.
 * A device with one asks the server for its last data change number. If that number differs from
 * the stored one, server data is pulled and applied before pending local records are uploaded; if
 * it matches, only the upload runs. State between steps is carried through Prefs (user identifier,
 * last change number) and through the callbacks.
 */
package com.dalrolio.android.imquit.sync;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.net.JacksonRequest;
import com.dalrolio.android.common.net.NetworkUtil;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.addiction.GuestUploads;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.dialog.DialogUtils;
import com.dalrolio.android.imquit.task.sync.ApplySyncResponseTask;
import com.dalrolio.android.imquit.task.sync.ApplyUploadResponseTask;
import com.dalrolio.android.imquit.task.sync.BuildSyncRequestTask;
import com.dalrolio.android.imquit.task.sync.BuildUploadRequestTask;
import com.dalrolio.android.imquit.task.sync.ClearSyncStateTask;
import com.dalrolio.web.imquit.dto.json.request.data.GuestUploadRequest;
import com.dalrolio.web.imquit.dto.json.request.data.SyncDataRequest;
import com.dalrolio.web.imquit.dto.json.request.data.UploadDataRequest;
import com.dalrolio.web.imquit.dto.json.response.data.CreateGuestAndUploadDataResponse;
import com.dalrolio.web.imquit.dto.json.response.data.SyncDataResponse;
import com.dalrolio.web.imquit.dto.json.response.data.UploadDataResponse;

/**
 * Has only static methods and no instance state, so it can be called from any activity that has
 * the StorageApplication.
 */
public class DataSync {

  /**
   * Does nothing when the cloud service preference is off or no network is available. Otherwise
   * the presence of a user identifier picks the path: with one, the change-number comparison runs;
   * without one, a guest account is created along with the upload.
   */
  public static void checkAndSync(final StorageApplication application, final Activity activity) {
    if (!Prefs.isCloudService(application) || !NetworkUtil.isNetworkAvailable(application)) {
      return;
    }

    if (GuestUploads.hasUserIdentifier(application)) {
      compareChangeNumber(application, activity);
      return;
    }

    createGuestAndUpload(application);
  }

  /**
   * Builds the upload payload in the background and, only if it holds at least one record, posts
   * it to the server's guest-creation call. The response carries the new user identifier. It is
   * stored before the nested upload result is applied, so later checkAndSync calls take the
   * identifier path. Errors are ignored, so the device stays without an identifier and the next
   * checkAndSync tries the same call again.
   */
  private static void createGuestAndUpload(final StorageApplication application) {
    BuildUploadRequestTask buildUploadRequestTask =
        new BuildUploadRequestTask(application, new ResultCallback<UploadDataRequest>() {
          @Override
          public void onResult(UploadDataRequest uploadDataRequest) {
            // With nothing to upload, no guest account is created either, and the device keeps no
            // identifier until it has records.
            if (!uploadDataRequest.hasAnyRecordToUpload()) {
              return;
            }

            final JacksonRequest<CreateGuestAndUploadDataResponse> request =
                new JacksonRequest<CreateGuestAndUploadDataResponse>(
                "https://www.server.example:9648/imquit/user/createGuestAndUploadData", uploadDataRequest,
                new TypeReference<CreateGuestAndUploadDataResponse>() {
                }, new Response.Listener<CreateGuestAndUploadDataResponse>() {

              @Override
              public void onResponse(CreateGuestAndUploadDataResponse response) {
                Prefs.setAccountUserIdentifier(application, response.userIdentifier);
                new ApplyUploadResponseTask(application)
                    .execute(response.uploadDataResponse);
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                // Do nothing
              }
            });

            application.getRequestQueue().add(request);
          }
        });
    buildUploadRequestTask.execute();
  }

  /**
   * Sends the stored identifier and receives the server's last data change number. If it equals
   * the locally stored number, the local copy is current and only pending records are uploaded.
   * Otherwise server data is synced first. For example, server 7 against local 5 calls
   * syncServerData with 7, and that method stores 7 once the sync response arrives.
   */
  private static void compareChangeNumber(final StorageApplication application,
                                          final Activity activity) {
    final String userIdentifier = Prefs.getAccountUserIdentifier(application);
    final JacksonRequest<Integer> request =
        new JacksonRequest<Integer>("https://www.server.example:9648/imquit/user/getLastDataChangeNumber",
            userIdentifier,
            new TypeReference<Integer>() {
            }, new Response.Listener<Integer>() {
          @Override
          public void onResponse(final Integer serverLastDataChangeNumber) {
            if (serverLastDataChangeNumber == Prefs.getDataLastChangeNumber(application)) {
              uploadPendingRecords(application, activity);
              return;
            }

            // The upload is chained to the sync callback, so pending local records go up only
            // after ApplySyncResponseTask reports back.
            syncServerData(application, userIdentifier, activity, serverLastDataChangeNumber,
                new ResultCallback<Void>() {
                  @Override
                  public void onResult(Void aVoid) {
                    uploadPendingRecords(application, activity);
                  }
                });
          }

        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            // Only authentication failures are handled; other errors, such as timeouts, end this
            // sync round without any action.
            if (volleyError instanceof AuthFailureError) {
              handleAuthError(volleyError, activity, application);
            }
          }
        });
    application.getRequestQueue().add(request);
  }

  /**
   * Package-visible so IdentifierManager can restart uploads after an identifier change. It builds
   * the upload payload in the background and sends nothing when the payload has no records.
   * Otherwise it wraps the payload in a guest upload request from GuestUploads and posts it.
   * ApplyUploadResponseTask applies the server's answer locally, and an auth failure goes through
   * handleAuthError.
   */
  static void uploadPendingRecords(final StorageApplication application, final Activity activity) {
    BuildUploadRequestTask buildUploadRequestTask =
        new BuildUploadRequestTask(application, new ResultCallback<UploadDataRequest>() {
          @Override
          public void onResult(UploadDataRequest uploadDataRequest) {
            if (!uploadDataRequest.hasAnyRecordToUpload()) {
              return;
            }

            // A fresh wrapper is created for each upload, and the payload built above is attached
            // to it.
            GuestUploadRequest guestUploadRequest = GuestUploads.createGuestUploadRequest(application);
            guestUploadRequest.uploadDataRequest = uploadDataRequest;

            final JacksonRequest<UploadDataResponse> request = new JacksonRequest<UploadDataResponse>(
                "https://www.server.example:9648/imquit/user/guestUploadData", guestUploadRequest,
                new TypeReference<UploadDataResponse>() {
                }, new Response.Listener<UploadDataResponse>() {

              @Override
              public void onResponse(UploadDataResponse response) {
                new ApplyUploadResponseTask(application).execute(response);
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof AuthFailureError) {
                  handleAuthError(volleyError, activity, application);
                }
              }
            });

            application.getRequestQueue().add(request);
          }
        });
    buildUploadRequestTask.execute();
  }

  /**
   * Builds a sync request in the background, stamps it with the identifier used for the
   * change-number query, and posts it. On success, ApplySyncResponseTask receives the response,
   * and its callback continues the chain. The change number passed in is also stored, so the next
   * compareChangeNumber finds the two numbers equal and skips the sync.
   */
  private static void syncServerData(final StorageApplication application,
                                     final String userIdentifier,
                                     final Activity activity,
                                     final int lastChangeNumber,
                                     final ResultCallback<Void> callback) {
    BuildSyncRequestTask buildSyncRequestTask =
        new BuildSyncRequestTask(application, new ResultCallback<SyncDataRequest>() {
          @Override
          public void onResult(SyncDataRequest syncDataRequest) {
            syncDataRequest.userIdentifier = userIdentifier;

            final JacksonRequest<SyncDataResponse> request = new JacksonRequest<SyncDataResponse>(
                "https://www.server.example:9648/imquit/user/syncData", syncDataRequest,
                new TypeReference<SyncDataResponse>() {
            }, new Response.Listener<SyncDataResponse>() {
              @Override
              public void onResponse(SyncDataResponse response) {
                new ApplySyncResponseTask(application, callback).execute(response);
                // Runs as soon as the apply task has been started, not after it finishes.
                Prefs.setDataLastChangeNumber(application, lastChangeNumber);
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof AuthFailureError) {
                  handleAuthError(volleyError, activity, application);
                }
              }
            });

            application.getRequestQueue().add(request);
          }
        });
    buildSyncRequestTask.execute();
  }

  /**
   * Chooses between two recoveries based on a response header. If the server marks the identifier
   * as outdated, the identifier-changed dialog is shown and nothing else happens. Otherwise local
   * sync state is cleared in the background, and pending records are uploaded again from that
   * task's callback.
   */
  private static void handleAuthError(VolleyError volleyError, final Activity activity,
                                      final StorageApplication application) {
    // The server flags an outdated identifier with this response header
    if ("yes".equals(volleyError.networkResponse.headers.get("X-isOldIdentifier"))) {
      DialogUtils.showIdentifierChanged(activity);
    } else {
      new ClearSyncStateTask(application, new ResultCallback<Void>() {
        @Override
        public void onResult(Void aVoid) {
          uploadPendingRecords(application, activity);
        }
      }).execute();
    }
  }

}
