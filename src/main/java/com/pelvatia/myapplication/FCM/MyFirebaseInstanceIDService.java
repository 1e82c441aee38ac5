/*
 * When Firebase refreshes this device's instance-ID token, logs the new token and sends it to the
 * backend through ApiClient.sendFcmToken.
 */
package com.pelvatia.myapplication.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelvatia.myapplication.network.ApiClient;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh ( ) {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("MyFirebaseIIDService" , "Refreshed token: " + refreshedToken);

    sendRegistrationToServer(refreshedToken);
  }


  /**
   * Builds a new ApiClient on each call. MainActivity.onCreate also sends the token this way on
   * every launch.
   */
  private void sendRegistrationToServer (final String token) {


    ApiClient apiClient = new ApiClient(null);
    apiClient.sendFcmToken(token);

  }
}
