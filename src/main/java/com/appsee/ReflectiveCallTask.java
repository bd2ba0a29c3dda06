package com.appsee;

import java.lang.reflect.Method;

class ReflectiveCallTask implements Task {
	final InputMethodProxy owner;
	final Method method;
	final Object[] args;

	@Override
	public void execute() throws Exception {
		owner.callbacks.invoke(method.getName(), args);
	}

	ReflectiveCallTask(InputMethodProxy owner, Method method, Object[] args) {
		this.owner = owner;
		this.method = method;
		this.args = args;
	}

}
