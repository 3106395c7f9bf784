/*
 * Wearable listener service for Data Layer events. When created, it makes sure the shared
 * WearManager has a connected client and a text-to-speech engine, then passes every data change on
 * to it.
 */
package com.ixrovex.universalnews.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Handles wearable communications
 * 
 * @see WearableListenerService
 */
public class ListenerService extends WearableListenerService
{
  private static final String TAG = ListenerService.class.getSimpleName();

  private Context mContext;

  @Override
  public void onCreate()
  {
    super.onCreate();

    mContext = this;

    Log.i(TAG, "onCreate WearableListenerService");

    // Order matters here: the client is built, then connected, then the engine is created. If the
    // client already exists and is connected, all three steps are skipped.
    if(WearManager.getInstance(this).getGoogleApiClient() == null || 
       WearManager.getInstance(this).getGoogleApiClient().isConnected() == false){
      WearManager.getInstance(this).handleOnCreateApiClient(null);
      WearManager.getInstance(this).handleOnStartApiClient();
      WearManager.getInstance(this).initTextToSpeech();
    }
  }

  @Override
  public void onDataChanged(DataEventBuffer dataEvents)
  {
    Log.d(TAG, "ListenerService:onDataChanged");

    // Data Layer Listener for the wearable device
    WearManager.getInstance(mContext).onDataChanged(dataEvents);
  }

  @Override
  public void onMessageReceived(MessageEvent messageEvent)
  {
    // Messages are only logged; all command handling goes through onDataChanged.
    Log.d(TAG, "ListenerService:onMessageReceived");
  }
}
