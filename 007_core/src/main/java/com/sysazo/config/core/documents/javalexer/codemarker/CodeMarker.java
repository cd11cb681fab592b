/*
 * Produces marked-up source by asking a tokenizer for tokens, whose text may already carry markup,
 * and joining their texts in order. main marks a small Java snippet with the lexical Java
 * tokenizer and prints the result.
 */
package com.sysazo.config.core.documents.javalexer.codemarker;

import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.LexicalJavaCodeTokenizer;

import java.util.List;

import org.antlr.v4.runtime.Token;

public class CodeMarker implements ICodeMarker
{
	private final ICodeMarkingTokenizer tokenizer;

	public CodeMarker(ICodeMarkingTokenizer tokenizer)
	{
		super();
		this.tokenizer = tokenizer;
	}

	public static void main(String[] args)
	{
		ICodeMarkingTokenizer tokenizer = new LexicalJavaCodeTokenizer();
		ICodeMarker marker = new CodeMarker(tokenizer);

		String markedText = marker.markCode("public String markCode(String code)\n"
				+ "\t{\n"
				+ "\t\tStringBuilder builder = new StringBuilder();\n\n"

				+ "\t\tList<Token> tokens = this.tokenizer.tokenize(code);\n"
				+ "\t\tfor (Token token : tokens)\n"
				+ "\t\t{\n"
				+ "\t\t\tbuilder.append(token.getText());\n"
				+ "\t\t}\n\n"

				+ "\t\treturn builder.toString();\n" + "\t}");

		System.out.println(markedText);
	}

	public String markCode(String code)
	{
		StringBuilder builder = new StringBuilder();

		List<Token> tokens = this.tokenizer.tokenize(code);
		// No separator is added, so the output holds only the token texts; input text the
		// tokenizer drops is absent.
		for (Token token : tokens)
		{
			builder.append(token.getText());
		}

		return builder.toString();
	}

}
