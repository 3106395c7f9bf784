/*
 * Turns a Volley failure into one of a fixed set of download error constants, each tied to a
 * string resource for the message shown to the user. volleyErrorToDownloadError checks the HTTP
 * status first and the error's class second, and callers then read getUserMsg from the returned
 * constant.
 */
package com.sollario.downloads.components;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollario.downloads.R;
import com.sollario.utilities.Consts;

public class DownloadErrorHolder {
	public static BaseError volleyErrorToDownloadError(VolleyError error) {
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			// The status check runs before any type check, so a 404 or 503 wins whatever Volley
			// class the error has; any other status, such as 500, falls through to the type
			// checks.
			switch (networkResponse.statusCode){
				case 404:
					return (DownloadError.CONTENT_UNAVAILABLE);
				case 503:
					return (DownloadError.SERVICE_UNAVAILABLE);
			}
		}

		// NoConnectionError extends NetworkError in Volley, so it is excluded here to let it reach
		// the NO_CONNECTION branch below.
		if( error instanceof NetworkError && !( error instanceof  NoConnectionError) ) {
			return (DownloadError.NETWORK_ERROR);
		}
		else if( error instanceof ParseError ) {
			return (DownloadError.UNKNOWN);
		}
		else if( error instanceof ServerError ) {
			return (DownloadError.UNKNOWN);
		}
		else if( error instanceof NoConnectionError ) {
			return (DownloadError.NO_CONNECTION);
		}
		else if( error instanceof TimeoutError ) {
			return (DownloadError.CONNECTION_TIMEOUT);
		}
		else {
			//Unknown VolleyError 
			if( Consts.isDebug ) Log.w("Milo", "Convert VolleyError - VolleyError unknown");
		}

		return (DownloadError.UNKNOWN);
	}

	public static enum DownloadError implements BaseError {
        NO_CONNECTION( R.string.No_Internet_Connection ),
        NO_CACHE( R.string.No_Cache ),
        CONTENT_UNAVAILABLE(R.string.Content_Unavailable),
        SERVICE_UNAVAILABLE(R.string.Service_Unavailable),
		NETWORK_ERROR( R.string.Network_Error ),
		CONNECTION_TIMEOUT( R.string.Connection_TimedOut ),
		UNKNOWN( R.string.Unexpected_Error );


		private String mUserMsg;
        private int mUserMsgId = R.string.Unexpected_Error;
		/**
		 * Held on the enum constant itself, so one value is seen by every caller holding that
		 * constant until it is set again.
		 */
		private VolleyError mVolleyError;
		
		
		DownloadError( int userMsgId ) {
			this.mUserMsgId = userMsgId;
		}

		DownloadError(String userMsg ) {
			this.mUserMsg = userMsg;
		}

		/**
		 * Get the error message that should be displayed to the end user e.g., in a Toast
		 * @param applicationContext	ApplicationContext.
		 * @return
		 */
		@Override
		public String getUserMsg( Context applicationContext ) {
			// Every constant uses the int constructor, so mUserMsg stays null and the text comes
			// from the resource; a null context or zero id yields an empty string.
			if( mUserMsg == null ) {
				String msg = "";
				if( applicationContext != null && mUserMsgId != 0 ) {
					msg = applicationContext.getString(mUserMsgId);
				}
				return msg;
			}
			return mUserMsg;
		}

		/**
		 * Get the underlying VolleyError (if any) that caused the error.
		 * @return
		 */
		public VolleyError getVolleyError() {
			return mVolleyError;
		}

		public void setVolleyError( VolleyError error ) {
			mVolleyError = error;
		}
	}
}
