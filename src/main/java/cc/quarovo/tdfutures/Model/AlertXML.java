/*
 * Parses XML replies about price alerts. XMLfromString turns a string into a DOM Document, or null
 * on failure, and the three read methods build on it. readGetAlertXML maps each FuturesIndexAlert
 * element to an AlertInfo keyed by its Name attribute. readUpdateACXML and readSetAlertXML read
 * only the Status child of the first matching element and report success when it is "0".
 * readUpdateACXML also stores that success through TDFutureApplication.SPManager.
 */
package cc.quarovo.tdfutures.Model;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AlertXML {
	public static final String tagName = "FuturesIndexAlert";
	public static final String dnPrice = "Below";
	public static final String dnPriceEnabled = "BelowEnabled";
	public static final String upPrice = "Above";
	public static final String upPriceEnabled = "AboveEnabled";
	public static final String prodName = "Name";

	public static class XMLfunctions {

		/**
		 * Logs the raw input, then parses it from a StringReader. A parser, structure or I/O error
		 * is logged and yields null instead of an exception, so every caller tests for null.
		 */
		public static final Document XMLfromString(String xml) {
			TDFutureLog.i("XmlDebug", "XMLfromString : " + xml);

			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// refuse external entities where the parser supports it
			try {
				// Both calls share one try, so if the first setFeature throws, the second is
				// skipped as well.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				doc = db.parse(is);
				TDFutureLog.i("XmlDebug", "XMLfromString doc parsed");
			} catch (ParserConfigurationException e) {
				TDFutureLog.i("XmlDebug", "XML parse error: " + e.getMessage());
				System.out.println("XML parse error: " + e.getMessage());
				return null;
			} catch (SAXException e) {
				TDFutureLog.i("XmlDebug", "Wrong XML file structure: " + e.getMessage());
				System.out.println("Wrong XML file structure: " + e.getMessage());
				return null;
			} catch (IOException e) {
				TDFutureLog.i("XmlDebug", "I/O exeption: " + e.getMessage());
				System.out.println("I/O exeption: " + e.getMessage());
				return null;
			}

			return doc;
		}

		/**
		 * Returns element value
		 * 
		 * @param elem
		 *            element (it is XML tag)
		 * @return Element value otherwise empty String
		 */
		public final static String getElementValue(Node elem) {
			// Returns the value of the first direct TEXT_NODE child and skips other child types. A
			// null node or no text child gives "". A value held only in CDATA is not a TEXT_NODE
			// and so also gives "".
			Node kid;
			if (elem != null) {
				if (elem.hasChildNodes()) {
					for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
						if (kid.getNodeType() == Node.TEXT_NODE) {
							return kid.getNodeValue();
						}
					}
				}
			}
			return "";
		}

		public static String getValue(Element item, String str) {
			// Searches all descendants, not only direct children, and takes the first match in
			// document order. A missing tag makes item(0) null, which getElementValue turns into
			// "".
			Node n = item.getElementsByTagName(str).item(0);
			return getElementValue(n);
		}

		public static String getAttrValue(Element item, String str) {
			// DOM getAttribute returns "" when the attribute is absent.
			return item.getAttribute(str);
		}
	}

	public static HashMap<String, AlertInfo> readGetAlertXML(String xml) {
		// Stays null only when parsing fails; a parsed document with no matching elements yields
		// an empty map.
		HashMap<String, AlertInfo> ipo = null;

		Document doc = XMLfunctions.XMLfromString(xml);

		if (doc != null) {
			ipo = new HashMap<String, AlertInfo>();

			NodeList nodes = doc.getElementsByTagName(tagName);

			if (nodes != null) {
				int len = nodes.getLength();

				if (len > 0) {
					for (int i = 0; i < len; i++) {
						Element e = (Element) nodes.item(i);
						String itemName = XMLfunctions.getAttrValue(e, prodName);
						String upPriceStr = XMLfunctions.getValue(e, upPrice);
						String upPriceEnabledStr = XMLfunctions.getValue(e, upPriceEnabled);
						String dnPriceStr = XMLfunctions.getValue(e, dnPrice);
						String dnPriceEnabledStr = XMLfunctions.getValue(e, dnPriceEnabled);
						TDFutureLog.i("XmlDebug", "readXML itemName=" + itemName + " upPriceStr=" + upPriceStr
								+ " upPriceEnabledStr=" + upPriceEnabledStr + " dnPriceStr" + dnPriceStr
								+ " dnPriceEnabledStr=" + dnPriceEnabledStr);
						// The loop index becomes the source list index, so indexes follow document
						// order.
						AlertInfo item = new AlertInfo(new String[] { itemName, upPriceStr, upPriceEnabledStr,
								dnPriceStr, dnPriceEnabledStr }, i);

						// Elements sharing a Name, or all lacking one (key ""), overwrite each
						// other, and only the last stays in the map.
						ipo.put(itemName, item);
					}
				}
			}
		}

		return ipo;
	}

	
	private static final String updateAcTag = "UpdateAccountProfile";
	public static boolean readUpdateACXML(String xml) {
		boolean reuslt = false;

		Document doc = XMLfunctions.XMLfromString(xml);
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName(updateAcTag);
			if (nodes != null) {
				if (nodes.getLength() > 0) {
					Element e = (Element) nodes.item(0);
					String status = XMLfunctions.getValue(e, "Status");
					// status is never null here, because getValue returns "" for a missing tag.
					// Only the exact text "0" counts, so " 0" fails, and later matching elements
					// are never read.
					if (status != null && status.equals("0")) {
						TDFutureApplication.SPManager.setAlertAcUpdated(true);
						reuslt = true;
					}
				}
			}
		}
		return reuslt;
	}
	
	private static final String setAlertTag = "FuturesPriceAlert";
	/**
	 * Same check as readUpdateACXML but on FuturesPriceAlert, and nothing is stored.
	 */
	public static boolean readSetAlertXML(String xml) {
		boolean reuslt = false;

		Document doc = XMLfunctions.XMLfromString(xml);
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName(setAlertTag);
			if (nodes != null) {
				if (nodes.getLength() > 0) {
					Element e = (Element) nodes.item(0);
					String status = XMLfunctions.getValue(e, "Status");
					if (status != null && status.equals("0")) {
						reuslt = true;
					}
				}
			}
		}
		return reuslt;
	}
	
}
