package com.miletor.sq;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.utils.Utils;

/**
 * Stops audio when a call rings or is answered.
 */
public class PhoneListener extends PhoneStateListener {
	@Override
	public synchronized void onCallStateChanged(int state, String incomingNumber) {
		// Stop playback while a call is ringing or active
		
		if(state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK){
			Utils.stopPlaying();
		}
	}
}
