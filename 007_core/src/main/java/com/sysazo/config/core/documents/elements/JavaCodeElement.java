/*
 * Renders Java source as syntax-marked HTML inside a preformatted block. load takes the node's
 * CDATA text and converts it with DOMUtils.stringToEntity; toHtml runs that text through a code
 * marker driven by the lexical Java tokenizer. Child elements are never rendered; the code text is
 * the whole output.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.ContainerElement;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.javalexer.codemarker.CodeMarker;
import com.sysazo.config.core.documents.javalexer.codemarker.ICodeMarker;
import com.sysazo.config.core.documents.javalexer.codemarker.ICodeMarkingTokenizer;
import com.sysazo.config.core.documents.javalexer.tokenizers.java8.lexical.LexicalJavaCodeTokenizer;
import com.sysazo.config.utils.DOMUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class JavaCodeElement extends ContainerElement {

	private String code;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public DocumentElementType getType() {
		return DocumentElementType.JAVA_CODE;
	}

	@Override
	public void load(Node node,String documentId, DocumentContext context) throws Exception {
		String code = DOMUtils.getCDATATextContent(node);
		// The converted text, not the raw CDATA, is what the marker later receives.
		this.code = DOMUtils.stringToEntity(code);
	}

	@Override
	public void toHtml(StringBuilder builder,Map<String, Object> tmp) throws Exception {
		builder.append("<pre class=\"preCode\">");
		// A new tokenizer and marker are built on every call, so no tokenizer state carries over
		// between renders.
		ICodeMarkingTokenizer tokenizer = new LexicalJavaCodeTokenizer();
		ICodeMarker marker = new CodeMarker(tokenizer);
		// The marked text goes between the pre tags in place of super.toHtml, which is why
		// children are not rendered.
		builder.append(marker.markCode(code));
		builder.append("</pre>");
	}
}
