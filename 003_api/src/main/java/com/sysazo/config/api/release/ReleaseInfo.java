package com.sysazo.config.api.release;

import com.sysazo.config.utils.DOMUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Represents information about release.
 */
public class ReleaseInfo {

  private Map<String, JarInfo> jars;

  private ReleaseInfo() {

  }

  /**
   * Loads information about release.
   * @param xml xml to load.
   * @return release info.
   * @throws IOException if the xml can't be read.
   * @throws SAXException if the xml can't be parsed.
   */
  public static ReleaseInfo loadFromXml(String xml) throws IOException, SAXException {
    // Expects a root element with exactly one "jars" child, each holding "jar" children that carry
    // name and hash parameters.
    Node releaseNode = DOMUtils.loadFromString(xml).getDocumentElement();
    Node jarsNode = DOMUtils.getOneNodeChild(releaseNode, "jars");

    Map<String, JarInfo> jars = new HashMap<>();
    List<Node> jarNodes = DOMUtils.getNodeChilds(jarsNode, "jar");
    for (Node jarNode : jarNodes) {
      String name = DOMUtils.getParameter(jarNode, "name");
      String hash = DOMUtils.getParameter(jarNode, "hash");
      // Jars are keyed by name, so a duplicate name keeps only the last entry's hash.
      jars.put(name, new JarInfo(name, hash));
    }

    ReleaseInfo releaseInfo = new ReleaseInfo();
    releaseInfo.jars = jars;

    return releaseInfo;
  }

  public Map<String, JarInfo> getJars() {
    //returns a copy, so the internal map isn't changed by callers.
    return new HashMap<>(jars);
  }

}
