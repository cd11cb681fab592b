package com.sysazo.config.core.documents.gsp;

import groovy.lang.Binding;
import groovy.lang.Script;

/**
 * Реализует в отличие от базового класса Script дополнительный метод run,
 * создающий новый экземпляр скрипта и выполняющий его с заданным binding
 */

public abstract class MyScriptBase extends Script {
	/**
	 * Runs a new instance of the same script class, so the parsed instance is never bound or run
	 * directly.
	 */
	public Object run(Binding binding) throws IllegalAccessException,
			InstantiationException {
		Class<?> clazz = this.getClass();
		// Requires the script class to have an accessible no-argument constructor.
		Script s = (Script) clazz.newInstance();
		s.setBinding(binding);
		return s.run();
	}
}
