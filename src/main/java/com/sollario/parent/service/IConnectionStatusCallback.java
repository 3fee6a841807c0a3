/*
 * Declares one callback that takes an integer connection state and a reason string.
 */
package com.sollario.parent.service;

public interface IConnectionStatusCallback {

	public void connectionStatusChanged(int connectedState, String reason);

}
