package com.miletor.sq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Each broadcast registers the one PhoneListener for call-state changes; registering it again
 * adds no second listener.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

	private static final PhoneListener listener = new PhoneListener();

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is held only by the TelephonyManager after onReceive returns.
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.d("PhoneStateReceiver::onReceive", "set PhoneStateListener");
	}
}
