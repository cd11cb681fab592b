/*
 * Compiles a gsp template once and renders it many times. The constructor has the transformer
 * split the text into literal chunks and Groovy code, then parses that code with MyScriptBase as
 * base class. Each run binds a fresh output context under _OUTPUT and returns the text it
 * collected.
 */
package com.sysazo.config.core.documents.gsp;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.control.CompilerConfiguration;

public class GspTemplate {
	private List<String> chunks = new ArrayList<String>();
	private MyScriptBase script;

	public GspTemplate(String code, ClassLoader classLoader) throws Exception {
		TransformerResult transformerResult = GspTemplateTransformer.getResult(
				code, chunks);

		CompilerConfiguration conf = new CompilerConfiguration();
		conf.setScriptBaseClass("com.sysazo.config.core.documents.gsp.MyScriptBase");

		GroovyShell shell = new GroovyShell(classLoader, new Binding(), conf);
		script = (MyScriptBase) shell.parse(transformerResult.getCode());
	}

	public String run(Binding binding) throws InstantiationException,
			IllegalAccessException {
		GspTempateContext context = new GspTempateContext(chunks);
		binding.setVariable("_OUTPUT", context);
		script.run(binding);
		return context.getResult();
	}
}
