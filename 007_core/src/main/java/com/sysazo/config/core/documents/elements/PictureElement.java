/*
 * Emits an img tag for a picture stored with a document and returns that picture from getPictures.
 * load records the picture id, CSS class and owning document id. toHtml builds the image path from
 * them, and getPictures wraps the same document and picture ids in a Picture.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.core.documents.Picture;
import com.sysazo.config.utils.DOMUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class PictureElement extends Element {

	private String pictureId;

	private String documentId;

	private String className;

	public String getId() {
		return null;
	}

	public DocumentElementType getType() {
		return DocumentElementType.PICTURE;
	}

	public void load(Node node, String documentId, DocumentContext context) {
		this.documentId = documentId;

		pictureId = DOMUtils.getParameter(node, "id");
		className = DOMUtils.getParameter(node, "class");
	}

	public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp) {
		stringBuilder.append("<img");

		// The class attribute is written only when the class value has non-whitespace content.
		if (getClassName().trim().length() > 0) {
			stringBuilder.append(" class=\"").append(getClassName()).append("\"");
		}

		// With a sectionId in tmp, section s1, document a*b and picture p.png give the src
		// pic/s1/images/a-b/p.png; without one, the src is images/a-b/p.png.
		if (tmp.containsKey("sectionId")) {
			stringBuilder.append(" src=\"pic/").append(tmp.get("sectionId"))
					.append("/images/");
		} else {
			stringBuilder.append(" src=\"images/");
		}
		stringBuilder.append(documentId.replace("*", "-")).append("/")
				.append(pictureId).append("\" />");
	}

	/**
	 * Returns a set with exactly one Picture built from the document id and picture id.
	 */
	public Set<Picture> getPictures() throws Exception {
		Set<Picture> pictures = new HashSet<Picture>();

		Picture picture = new Picture(documentId, pictureId);
		if (picture == null) {
			throw new Exception("Missing picture with id \"" + pictureId
					+ "\" for document \"" + documentId + "\"");
		}

		pictures.add(picture);

		return pictures;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
