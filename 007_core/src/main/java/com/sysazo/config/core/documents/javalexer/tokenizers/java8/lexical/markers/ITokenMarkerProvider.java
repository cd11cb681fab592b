package com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.markers;

/**
 * Интерфейс для получения маркера для каждого идентификатора токена
 *
 */
public interface ITokenMarkerProvider
{
	/**
	 * Picks a marker for an ANTLR token type.
	 */
	public ITokenMarker getMarker(int tokenType);
}
