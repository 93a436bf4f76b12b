/*
 * Contract for reporting whether audio playback is currently active.
 */
package com.miletor.sq;

public interface AudioListener {
	public boolean isPlaying();
}
