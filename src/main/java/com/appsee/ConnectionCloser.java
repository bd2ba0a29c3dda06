/*
 * Runnable that disconnects the connection held by its owner when run.
 */
package com.appsee;

class ConnectionCloser implements Runnable {
	@Override
	public void run() {
		owner.connection.disconnect();
		
	}
	
	final ConnectionHolder owner;
	
	ConnectionCloser(ConnectionHolder owner) {
		this.owner = owner;
	}
}
