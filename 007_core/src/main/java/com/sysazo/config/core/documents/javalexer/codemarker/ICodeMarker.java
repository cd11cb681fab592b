package com.sysazo.config.core.documents.javalexer.codemarker;

/**
 * Turns source code into text with marked tokens.
 */
public interface ICodeMarker
{
	/**
	 * Возвращает текст, в котором некоторые токены отмечены тэгами, либо другими
	 * текстовыми символами
	 *
	 * @param code Код, подлежащий разметке
	 *
	 * @return Результат разметки кода
	 */
	String markCode(String code);
}
