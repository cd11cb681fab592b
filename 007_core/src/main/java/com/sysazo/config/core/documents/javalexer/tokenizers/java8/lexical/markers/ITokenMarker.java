package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

import org.antlr.v4.runtime.Token;

/**
 * Produces a token whose text holds the marked form.
 */
public interface ITokenMarker
{
	/**
	 * Размечает токен
	 *
	 * @param token Текущий токен
	 *
	 * @return возвращается токен, у которого поле {@link Token#getText()}
	 * является результатом разметки
	 */
	public Token markToken(Token token);
}
