/*
 * Event that, when dispatched to a listener, passes it the session-ending info captured at
 * construction.
 */
package com.appsee;

class SessionEndingDispatcher implements ListenerEvent {
	final SessionTracker manager;
	final AppseeSessionEndingInfo info;
	
	SessionEndingDispatcher(SessionTracker manager, AppseeSessionEndingInfo info) {
		this.manager = manager;
		this.info = info;
	}

	@Override
	public void dispatchTo(AppseeListener l) {
		l.onAppseeSessionEnding(info);
		
	}	
}
