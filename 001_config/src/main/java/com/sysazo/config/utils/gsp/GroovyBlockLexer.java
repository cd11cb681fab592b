package com.sysazo.config.utils.gsp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java_cup.runtime.Symbol;

/**
 * Splits a UTF-8 template into literal text (sym.HTML) and code blocks (sym.JAVA). A block runs
 * from "<%" to the first following "%>" and is returned with both delimiters. The text after the
 * last block is not returned as a token; getString gives it once sym.EOF is reached.
 */
public class GroovyBlockLexer {

	private static final String BLOCK_START = "<%";
	private static final String BLOCK_END = "%>";

	private final InputStream inputStream;
	private String template;
	private int position;
	private String rest = "";

	public GroovyBlockLexer(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public Symbol next_token() throws IOException {
		if (template == null) {
			// The whole template is read on the first call. Later calls work on this string.
			template = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		}
		int start = template.indexOf(BLOCK_START, position);
		if (start < 0) {
			// The text after the last block goes to rest, not into a token.
			rest = template.substring(position);
			position = template.length();
			return new Symbol(sym.EOF);
		}
		// Literal text before a block is returned first, and the next call starts at the block
		// itself.
		if (start > position) {
			String text = template.substring(position, start);
			position = start;
			return new Symbol(sym.HTML, text);
		}
		// The search starts after "<%", so "<%>" is not taken as a closed block.
		int end = template.indexOf(BLOCK_END, start + BLOCK_START.length());
		if (end < 0) {
			throw new IOException("Code block started at offset " + start + " is not closed with " + BLOCK_END);
		}
		// For "a<%x%>b" the tokens are HTML "a", then JAVA "<%x%>", then EOF with rest "b".
		position = end + BLOCK_END.length();
		return new Symbol(sym.JAVA, template.substring(start, position));
	}

	public String getString() {
		return rest;
	}
}
