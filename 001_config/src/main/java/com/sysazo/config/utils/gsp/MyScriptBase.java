/*
 * Each run creates a new instance of the compiled script class, so the parsed template never holds
 * a caller's binding.
 */
package com.sysazo.config.utils.gsp;

import groovy.lang.Binding;
import groovy.lang.Script;

public abstract class MyScriptBase extends Script {

	@SuppressWarnings("rawtypes")
	public Object run(Binding binding) throws IllegalAccessException, InstantiationException{
		Script s = (Script) this.getClass().newInstance();
		s.setBinding(binding);
        return s.run();
	}
	
	
}
