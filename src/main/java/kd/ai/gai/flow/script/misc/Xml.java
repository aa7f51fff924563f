/*
 * Static helper that creates an empty DOM Document from a default DocumentBuilderFactory; a parser
 * configuration failure is thrown, never returned.
 */
package kd.ai.gai.flow.script.misc;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import kd.ai.gai.flow.dt.D;

public final class Xml {

	private Xml() {
	}

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw D.e(e);
		}
	}
}
