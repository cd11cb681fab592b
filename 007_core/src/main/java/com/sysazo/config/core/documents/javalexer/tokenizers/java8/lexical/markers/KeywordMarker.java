/*
 * Returns a copy of the token whose text is the TagBuilder string for its original text with
 * classes keyword and the text itself, e.g. keyword and public for public.
 */
package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

import com.sysazo.config.core.documents.javalexer.utilities.TagBuilder;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.WritableToken;

public class KeywordMarker implements ITokenMarker
{
	@Override
	public Token markToken(Token token)
	{
		TagBuilder builder = new TagBuilder(token.getText());
		builder.addClass("keyword");
		builder.addClass(token.getText());

		WritableToken t = new CommonToken(token);

		t.setText(builder.toString());

		return t;
	}
}
