/*
 * Fallback marker that returns the given token with no markup.
 */
package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

import org.antlr.v4.runtime.Token;

public class NonMarker implements ITokenMarker
{
	@Override
	public Token markToken(Token token)
	{
		return token;
	}

}
