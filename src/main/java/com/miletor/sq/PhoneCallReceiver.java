/*
 * Stops playback through Utils.stopPlaying on any broadcast it receives, printing rather than
 * rethrowing errors.
 */
package com.miletor.sq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.utils.Utils;

public class PhoneCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Utils.stopPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
