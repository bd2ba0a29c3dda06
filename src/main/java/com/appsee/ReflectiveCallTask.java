/*
 * Defers a proxied method call as a Task: when executed, it passes the method's name and original
 * arguments to the owner's callbacks.
 */
package com.appsee;

import java.lang.reflect.Method;

class ReflectiveCallTask implements Task {
	final ProxyHandler owner;
	final Method method;
	final Object[] args;

	@Override
	public void execute() throws Exception {
		owner.callbacks.onEvent(method.getName(), args);
	}

	ReflectiveCallTask(ProxyHandler owner, Method method, Object[] args) {
		this.owner = owner;
		this.method = method;
		this.args = args;
	}

}
