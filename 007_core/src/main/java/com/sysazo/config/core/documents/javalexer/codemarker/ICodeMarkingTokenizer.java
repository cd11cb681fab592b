package com.sysazo.config.core.documents.javalexer.codemarker;

import java.util.List;

import org.antlr.v4.runtime.Token;

/**
 * Supplies tokens whose text already holds the markup.
 */
public interface ICodeMarkingTokenizer
{
	/**
	 * Возвращает токены, из которых получается рабочее представление разметки
	 *
	 * @param text Текст, для которого необходимо получить токены
	 *
	 * @return Список получаемых токенов
	 */
	List<Token> tokenize(String text);
}
