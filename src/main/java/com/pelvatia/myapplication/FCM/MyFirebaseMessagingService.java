/*
 * Handles incoming FCM messages by logging the sender and any payloads. When the data payload has
 * a keyword entry, it rebroadcasts that keyword inside the app through LocalBroadcastManager with
 * action MyData, which MainActivity's receiver listens for.
 */
package com.pelvatia.myapplication.FCM;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private LocalBroadcastManager localBroadcastManager;

  @Override
  public void onCreate ( ) {
    super.onCreate();

    // Obtained once in onCreate so that broadcastKeyword can reuse it for every message.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onMessageReceived (RemoteMessage remoteMessage) {

    Log.d("MyFirebaseMsgService" , "From: " + remoteMessage.getFrom());


    // An empty data map skips the keyword check entirely.
    if ( remoteMessage.getData().size() > 0 ) {
      Log.d("MyFirebaseMsgService" , "Message data payload: " + remoteMessage.getData());

      // Check if the data payload carries a keyword.
      if ( remoteMessage.getData().get("keyword") != null ) {
        broadcastKeyword(remoteMessage.getData().get("keyword"));
      }

      // Check if message contains a notification payload.

    }
      // The notification payload is checked whether or not data was present, and it is only
      // logged.
      if ( remoteMessage.getNotification() != null ) {
          Log.d("MyFirebaseMsgService" , "Message Notification Body: " + remoteMessage.getNotification().getBody());
      }


  }

  private void broadcastKeyword (String keyword) {
    Log.d("MyFirebaseMsgService" , "Short lived task is done.");

    // The action MyData and the extra name keyword must match MainActivity's IntentFilter and its
    // getString("keyword") read.
    Intent intent = new Intent("MyData");
    intent.putExtra("keyword" , keyword);
    localBroadcastManager.sendBroadcast(intent);
  }
}
