/*
 * Records the version number of two optional engine features, serialized as one releaseFeatures
 * XML element. Each value defaults to UNSUPPORTED (-1) when unknown or absent.
 */
package com.sysazo.config.api;

import com.sysazo.config.utils.DOMUtils;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class EngineFeatures implements Serializable
{
	private int jStackToCssVersion = UNSUPPORTED;
	private int remoteDirsVersion = UNSUPPORTED;

	public static final int UNSUPPORTED = -1;

	public static EngineFeatures fromXml(String xml) throws IOException, SAXException
	{
		// Null or empty input gives an instance with both features UNSUPPORTED, without parsing.
		if (xml == null || xml.isEmpty())
		{
			return new EngineFeatures();
		}

		Document xmlDoc = DOMUtils.loadFromString(xml);
		Node root = xmlDoc.getDocumentElement();

		EngineFeatures engineFeatures = new EngineFeatures();

		// A parameter missing from the root element falls back to UNSUPPORTED.
		engineFeatures.jStackToCssVersion = DOMUtils.getIntParameter(root, "jstackToCss", UNSUPPORTED);
		engineFeatures.remoteDirsVersion = DOMUtils.getIntParameter(root, "remoteDirs", UNSUPPORTED);

		return engineFeatures;
	}

	public String toXml()
	{
		// Each attribute goes on its own line, indented three spaces; a default instance writes
		// jstackToCss="-1" and remoteDirs="-1".
		StringBuilder xmlBuilder = new StringBuilder();
		String SPACES = "   "; // 3

		xmlBuilder.append("<releaseFeatures\n");
		xmlBuilder.append(SPACES).append("jstackToCss=\"").append(jStackToCssVersion).append("\"\n");
		xmlBuilder.append(SPACES).append("remoteDirs=\"").append(remoteDirsVersion).append("\"\n");
		xmlBuilder.append("/>");

		return xmlBuilder.toString();
	}

	public int getJStackToCssVersion()
	{
		return jStackToCssVersion;
	}

	public int getRemoteDirsVersion()
	{
		return remoteDirsVersion;
	}
}
