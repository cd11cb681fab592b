/*
 * Compiles a template once and renders it many times: the transformer turns the text into Groovy
 * code plus a list of literal chunks, the code is parsed with MyScriptBase as its base class, and
 * each run binds a fresh output context as _OUTPUT and returns what it collected.
 */
package com.sysazo.config.utils.gsp;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.control.CompilerConfiguration;

public class GspTemplate {

	private MyScriptBase script;
	private List<String> chunks = new ArrayList<String>();


	public GspTemplate(String code,ClassLoader classLoader) throws Exception {

		TransformerResult transformerResult = GspTemplateTransformer.getResult(code,chunks);

		CompilerConfiguration conf = new CompilerConfiguration();
		conf.setScriptBaseClass("com.sysazo.config.utils.gsp.MyScriptBase");
		GroovyShell shell=new GroovyShell(classLoader, new Binding(), conf);
		script = (MyScriptBase) shell.parse(transformerResult.getCode());
	}

	public String run(Binding binding) throws InstantiationException, IllegalAccessException {
		GspTempateContext context = new GspTempateContext(chunks);
		binding.setVariable("_OUTPUT", context);
		script.run(binding);
		return context.getResult();
	}
}
