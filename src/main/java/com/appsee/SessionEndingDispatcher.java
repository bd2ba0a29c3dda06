package com.appsee;

class SessionEndingDispatcher implements SessionStartedHandler {
	final SessionManager manager;
	final AppseeSessionEndingInfo info;
	
	SessionEndingDispatcher(SessionManager manager, AppseeSessionEndingInfo info) {
		this.manager = manager;
		this.info = info;
	}

	@Override
	public void dispatchTo(AppseeListener l) {
		l.onAppseeSessionEnding(info);
		
	}	
}
