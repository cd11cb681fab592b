/*
 * Wraps a token's text in a TagBuilder tag with the class comment, setting it on a copy so the
 * lexer's token stays unchanged.
 */
package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

import com.sysazo.config.core.documents.javalexer.utilities.TagBuilder;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.WritableToken;

public class CommentMarker implements ITokenMarker
{
	@Override
	public Token markToken(Token token)
	{
		TagBuilder builder = new TagBuilder(token.getText());
		builder.addClass("comment");

		WritableToken newToken = new CommonToken(token);
		newToken.setText(builder.getTag());

		return newToken;
	}
}
