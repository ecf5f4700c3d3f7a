/*
 * Geocodes keywords by building a GET URL from the Yahoo licence held statically in
 * GisSearcherPortlet and the encoded keywords, parsing the XML answer and turning each Result
 * element into a GeographicPointTO, up to a given count. Licence and proxy settings are read on
 * every call, so a change made in the portlet applies to the next search. Any failure in
 * connecting, parsing or reading a coordinate becomes a ServiceException, and an empty result
 * becomes InstanceNotFoundException.
 */
package es.udc.portlets.gissearcherportlet.model.impl.yahoo;

import es.udc.portlets.gispoint.model.facade.GeographicPointTO;
import es.udc.portlets.gissearcherportlet.controller.GisSearcherPortlet;
import es.udc.portlets.gissearcherportlet.model.exceptions.InstanceNotFoundException;
import es.udc.portlets.gissearcherportlet.model.exceptions.ServiceException;
import es.udc.portlets.gissearcherportlet.model.facade.GeocodeService;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * GeocodeService que consulta el servicio web de geocodificacion de Yahoo (su resultado XML).
 * La licencia y el proxy se leen de GisSearcherPortlet en cada llamada.
 */
public class YahooGeocodeService implements GeocodeService
{
	private static final String GEOCODE_URL = "http://local.yahooapis.com/MapsService/V1/geocode";

	/**
	 * The order in which address parts are joined; absent or blank parts are skipped.
	 */
	private static final String[] ADDRESS_FIELDS = {"Address", "City", "State", "Zip", "Country"};

	public String getServiceName() {
		return "Yahoo Maps";
	}

	public List<GeographicPointTO> getGeographicPoint(String keywords, int maxNumResultados)
										throws InstanceNotFoundException {
		List<GeographicPointTO> points = new ArrayList<GeographicPointTO>();
		try {
			// Both values are URL-encoded as UTF-8, so coruña is sent as location=coru%C3%B1a.
			URL url = new URL(GEOCODE_URL + "?appid=" + URLEncoder.encode(GisSearcherPortlet.getYAHOO_LICENSE(), "UTF-8")
					+ "&location=" + URLEncoder.encode(keywords, "UTF-8"));
			//Sin useProxy vale el proxy de la JVM (http.proxyHost, http.proxyPort)
			URLConnection connection = GisSearcherPortlet.isUSE_PROXY()
					? url.openConnection(new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(GisSearcherPortlet.getPROXY_HOST(), GisSearcherPortlet.getPROXY_PORT())))
					: url.openConnection();
			try (InputStream in = connection.getInputStream()) {
				NodeList results = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("Result");
				// Stops at maxNumResultados; ids are the 1-based position in the response, so they
				// restart at 1 on each search.
				for (int i = 0; i < results.getLength() && points.size() < maxNumResultados; i++) {
					Element result = (Element) results.item(i);
					points.add(new GeographicPointTO(i + 1, getAddress(result),
							Double.parseDouble(getText(result, "Latitude")),
							Double.parseDouble(getText(result, "Longitude"))));
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// This check sits outside the try, so the checked exception is not wrapped in a
		// ServiceException. A limit of zero or less also ends here, because the loop never runs.
		if (points.isEmpty())
			throw new InstanceNotFoundException(keywords);
		return points;
	}

	private static String getAddress(Element result) {
		StringBuilder address = new StringBuilder();
		for (String field : ADDRESS_FIELDS) {
			String text = getText(result, field);
			// For example, City A Coruña, State Galicia and Country Spain with no Address or Zip
			// give "A Coruña, Galicia, Spain".
			if (text.length() > 0)
				address.append(address.length() > 0 ? ", " : "").append(text);
		}
		return address.toString();
	}

	private static String getText(Element result, String tag) {
		NodeList nodes = result.getElementsByTagName(tag);
		// Takes the first matching descendant. A missing Latitude or Longitude gives an empty
		// string, on which parseDouble throws, so the search fails with ServiceException.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
