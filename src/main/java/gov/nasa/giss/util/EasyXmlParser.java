/*
 * Builds a jdom2 Document from an input stream with a new SAXBuilder on each call; read and parse
 * errors pass to the caller.
 */
package gov.nasa.giss.util;

import java.io.IOException;
import java.io.InputStream;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads an XML document with jdom2.
 */
public final class EasyXmlParser {

  private EasyXmlParser() {}

  public static Document parseDocument(InputStream is) throws IOException, JDOMException {
    return new SAXBuilder().build(is);
  }
}
