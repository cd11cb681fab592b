/*
 * Turns template text into Groovy source by walking the lexer's tokens in order. Code tokens are
 * copied into the source; those starting with '=' are wrapped as output of an expression, and page
 * import directives become import statements. Other non-empty tokens are stored in chunks and
 * replaced by an outChunk call with their index.
 */
package com.sysazo.config.utils.gsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import java_cup.runtime.Symbol;

public class GspTemplateTransformer {

    public static TransformerResult getResult(String template, List<String> chunks) throws IOException {
        TransformerResult result = new TransformerResult();
        StringBuffer buffer = new StringBuffer();

        GroovyBlockLexer gspBlockLexer = new GroovyBlockLexer(new ByteArrayInputStream(template.getBytes("UTF-8")));
        Symbol symbol = gspBlockLexer.next_token();
        while (symbol.sym != sym.EOF) {
            if (symbol.sym == sym.JAVA) {
                String value = (String) symbol.value;
                // The first two and last two characters of the token are dropped, leaving only the
                // code between them.
                String realJava = value.substring(2, value.length() - 2);
                if (realJava.startsWith("=")) {
                    realJava = realJava.substring(1);
                    buffer.append("_OUTPUT.outResult(").append(realJava).append(");\r\n");
                } else {
                    if (realJava.startsWith("@ page import=\"")) {
                        // The text between the prefix and the last two characters is split on ';',
                        // so 'a.B;c.D' gives the lines 'import a.B;' and 'import c.D;'.
                        String importValue = realJava.substring("@ page import=\"".length(), realJava.length() - 2);
                        String[] importValues = importValue.split(";");
                        String imports = "";
                        for (String v : importValues) {
                            imports += "import " + v + ";\n";
                        }
                        realJava = imports;
                    }


                    buffer.append(realJava).append("\r\n");
                }
            } else {
                String value = (String) symbol.value;
                if (!value.equals("")) {
                    chunks.add(value);
                    buffer.append("_OUTPUT.outChunk(").append(chunks.size() - 1).append(");\r\n");
                }
            }
            symbol = gspBlockLexer.next_token();
        }

        // Text left in the lexer after EOF is always added as the final chunk, even when it is
        // empty.
        String s = gspBlockLexer.getString();

        chunks.add(s);
        buffer.append("_OUTPUT.outChunk(").append(chunks.size() - 1).append(");\r\n");
        result.setCode(buffer.toString());
        return result;
    }

}
