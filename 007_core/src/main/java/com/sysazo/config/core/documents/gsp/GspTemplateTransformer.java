/*
 * Turns gsp template text into Groovy source plus a list of literal text chunks. JAVA tokens
 * become code: expression blocks become outResult calls and page import directives become import
 * lines. Every other non-empty token is stored in chunks and replaced by an outChunk call with its
 * index.
 */
package com.sysazo.config.core.documents.gsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import java_cup.runtime.Symbol;

/**
 * Преобразует файл шаблона на язке gsp в скрипт на языке groovy
 */
public class GspTemplateTransformer {
	public static TransformerResult getResult(String template,
			List<String> chunks) throws IOException {
		// создание объекта результата выполнения трансформации
		TransformerResult result = new TransformerResult();
		// создание строкового буфера для сборки кода
		StringBuffer buffer = new StringBuffer();
		// создание лексера
		GroovyBlockLexer gspBlockLexer = new GroovyBlockLexer(
				new ByteArrayInputStream(template.getBytes("UTF-8")));

		// читаем первый терминал
		Symbol symbol = gspBlockLexer.next_token();

		while (symbol.sym != sym.EOF) {
			if (symbol.sym == sym.JAVA) {
				String value = (String) symbol.value;
				// Strips two delimiter characters at each end; if the rest is =name, the emitted
				// line is _OUTPUT.outResult(name);.
				String realJava = value.substring(2, value.length() - 2);
				if (realJava.startsWith("=")) {
					realJava = realJava.substring(1);
					buffer.append("_OUTPUT.outResult(").append(realJava)
							.append(");\r\n");
				} else {
					if (realJava.startsWith("@ page import=\"")) {
						// Cuts the prefix and the last two characters, so a.B;c.D between them
						// becomes import a.B; and import c.D; lines.
						String importValue = realJava.substring(
								"@ page import=\"".length(),
								realJava.length() - 2);
						String[] importValues = importValue.split(";");
						String imports = "";
						for (String importName : importValues) {
							imports += "import " + importName + ";\n";
						}
						realJava = imports;
					}
					buffer.append(realJava).append("\r\n");
				}
			} else {
				String value = (String) symbol.value;
				if (!(value.equals(""))) {
					chunks.add(value);
					buffer.append("_OUTPUT.outChunk(").append(chunks.size()-1)
							.append(");\r\n");
				}
			}
			symbol = gspBlockLexer.next_token();
		}

		// Добавляем оставшийся в лексере текст как последний кусок шаблона
		String trailing = gspBlockLexer.getString();
		// Always added, even when empty, so the final outChunk index is chunks.size()-1.
		chunks.add(trailing);
		buffer.append("_OUTPUT.outChunk(").append(chunks.size()-1)
				.append(");\r\n");

		result.setCode(buffer.toString());

		return result;
	}

}
