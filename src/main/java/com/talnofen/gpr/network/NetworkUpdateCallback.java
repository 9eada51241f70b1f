package com.talnofen.gpr.network;

/**
 * Interface for the network status updates
 * 
 *
 */
public interface NetworkUpdateCallback {
	/**
	 * Called when network status changes
	 * 
	 * @param connected - indicating whether the network is currently connected or not
	 */
	public void onChange(boolean connected);
}
