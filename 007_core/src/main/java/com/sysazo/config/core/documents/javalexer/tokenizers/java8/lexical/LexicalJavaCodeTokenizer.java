/*
 * Lexes text with Java8Lexer and passes each token through the marker TokenMarkerProvider picks
 * for its type, returning the marked tokens in source order.
 */
package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical;

import com.sysazo.config.core.documents.javalexer.codemarker.ICodeMarkingTokenizer;
import com.sysazo.config.core.documents.javalexer.java8parser.Java8Lexer;
import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers.ITokenMarker;
import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers.ITokenMarkerProvider;
import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers.TokenMarkerProvider;

import java.util.LinkedList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Token;

public class LexicalJavaCodeTokenizer implements ICodeMarkingTokenizer
{
	private final ITokenMarkerProvider markerProvider;

	public LexicalJavaCodeTokenizer()
	{
		this.markerProvider = new TokenMarkerProvider();
	}

	@Override
	public List<Token> tokenize(String text)
	{
		ANTLRInputStream inputStream = new ANTLRInputStream(text);
		Java8Lexer lexer = new Java8Lexer(inputStream);
		// BufferedTokenStream does not filter by channel, so tokens on every channel the lexer
		// emits reach the markers.
		BufferedTokenStream stream = new BufferedTokenStream(lexer);

		List<Token> result = new LinkedList<Token>();

		// LA(1) peeks at the next type without consuming it; the loop stops before EOF, so EOF is
		// never added and empty text gives an empty list.
		while(stream.LA(1) != Token.EOF)
		{
			int type = stream.LA(1);

			ITokenMarker tokenMarker = this.markerProvider.getMarker(type);

			Token originalToken = stream.LT(1);

			Token markedToken = tokenMarker.markToken(originalToken);

			result.add(markedToken);
			stream.consume();
		}

		return result;
	}
}
