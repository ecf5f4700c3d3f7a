/*
 * Runs GisSearcherPortlet through mock action and render requests against the local HTTP server
 * that YahooGeocodeStub starts once for the whole class. Preferences live in one
 * MockPortletPreferences object given to every request, so a save action changes what later
 * searches use. Searches reach that server by saving localhost and the server's port as the proxy,
 * and the server answers the absolute URL it receives as a proxy. A second service class is
 * registered to show that each request picks its service from the geocodeServiceName preference.
 */
package es.udc.portlets.gissearcherportlet.controller;

import static org.junit.Assert.*;

import es.udc.portlets.gispoint.model.facade.GeographicPointTO;
import es.udc.portlets.gissearcherportlet.model.facade.GeocodeService;
import es.udc.portlets.gissearcherportlet.model.impl.GeocodeServiceFactory;
import es.udc.portlets.stubs.YahooGeocodeStub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.*;

/**
 * GisSearcher unido como en WEB-INF/portlet.xml, contra el sustituto del servicio de Yahoo.
 */
public class GisSearcherPortletTest {

	/**
	 * Static because one server serves all tests, from startStub to stopStub.
	 */
	private static HttpServer stub;
	private static String stubPort;

	private final GisSearcherPortlet portlet = new GisSearcherPortlet();
	private final MockPortletPreferences prefs = new MockPortletPreferences();

	@BeforeClass
	public static void startStub() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back for the
		// proxy settings.
		stub = YahooGeocodeStub.start(0);
		stubPort = String.valueOf(stub.getAddress().getPort());
	}

	@AfterClass
	public static void stopStub() {
		stub.stop(0);
	}

	@Before
	public void init() throws Exception {
		MockPortletConfig config = new MockPortletConfig(new MockPortletContext(), "GisSearcher");
		// Each init parameter maps a service name, the value that geocodeServiceName holds, to a
		// GeocodeService class.
		config.addInitParameter("Yahoo Maps", "es.udc.portlets.gissearcherportlet.model.impl.yahoo.YahooGeocodeService");
		config.addInitParameter("Other Maps", OtherGeocodeService.class.getName());
		config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"javax.portlet.title", "GIS Searcher"}};
			}
		});
		portlet.init(config);
		// Default preferences: Yahoo Maps, at most 3 results, no proxy and empty licences.
		String[][] defaults = {{"geocodeServiceName", "Yahoo Maps"}, {"maxNumResultados", "3"}, {"useProxy", "false"},
				{"hostProxy", ""}, {"portProxy", "0"}, {"googleLicense", ""}, {"yahooLicense", ""}};
		for (String[] preference : defaults)
			prefs.setValue(preference[0], preference[1]);
	}

	private MockActionResponse action(String name, String... parameters) throws Exception {
		MockActionRequest request = new MockActionRequest(name);
		request.setPreferences(prefs);
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		return response;
	}

	private MockRenderRequest render(PortletMode mode, WindowState state, MockActionResponse after, String page)
			throws Exception {
		MockRenderRequest request = new MockRenderRequest(mode, state);
		request.setPreferences(prefs);
		// after must not be null here; the help test passes an empty response instead.
		request.setParameters(after.getRenderParameterMap());
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		assertEquals(page, response.getIncludedUrl());
		return request;
	}

	/**
	 * useProxy "on" is how a checkbox arrives; the edit test shows it read back as true. Every
	 * save points the proxy at localhost, so a search through Yahoo Maps reaches the local server.
	 */
	private MockActionResponse save(String maxNumResultados, String portProxy, String yahooLicense) throws Exception {
		return action("save", "geocodeServiceName", "Yahoo Maps", "maxNumResultados", maxNumResultados,
				"useProxy", "on", "hostProxy", "localhost", "portProxy", portProxy, "googleLicense", "", "yahooLicense", yahooLicense);
	}

	private List<?> search(String keywords, WindowState state) throws Exception {
		// Saves before every search, so the proxy points at the local server and appid is not
		// empty; the server answers 400 without an appid.
		save("3", stubPort, "test-app");
		return (List<?>) render(PortletMode.VIEW, state, action("searchProducts", "keywords", keywords),
				"/WEB-INF/view.jsp").getAttribute("gispoints");
	}

	@Test
	public void editAndSaveSettings() throws Exception {
		// After a valid save, the edit render exposes the saved values typed: maxNumResultados as
		// an Integer and useProxy as a Boolean.
		MockRenderRequest edit = render(PortletMode.EDIT, WindowState.NORMAL, save("5", stubPort, "test-app"),
				"/WEB-INF/edit.jsp");
		assertEquals("edit.saveSuccess", edit.getAttribute("saveSuccess"));
		assertEquals(5, edit.getAttribute("maxNumResultados"));
		assertEquals(Boolean.TRUE, edit.getAttribute("useProxy"));
		assertEquals("test-app", edit.getAttribute("yahooLicense"));
	}

	@Test
	public void saveRejectsBadNumbersAndAMissingYahooId() throws Exception {
		// "many" and an empty port are not numbers. The test expects the badNumber key on both
		// error parameters, and still finds test-app stored as the licence.
		MockActionResponse response = action("save", "geocodeServiceName", "Yahoo Maps", "maxNumResultados", "many",
				"hostProxy", "", "portProxy", "", "googleLicense", "", "yahooLicense", "test-app");
		assertEquals("errorMessages.badNumber", response.getRenderParameter("editMaxNumResultadosError"));
		assertEquals("errorMessages.badNumber", response.getRenderParameter("editChangeGeocodeServiceError"));
		assertEquals("test-app", prefs.getValue("yahooLicense", null));
		// Yahoo Maps with an empty licence is rejected with noYahooId, and saveSuccess stays
		// unset.
		MockRenderRequest edit = render(PortletMode.EDIT, WindowState.NORMAL, save("3", stubPort, ""),
				"/WEB-INF/edit.jsp");
		assertEquals("errorMessages.noYahooId", edit.getAttribute("yahooLicenseError"));
		assertNull(edit.getAttribute("saveSuccess"));
	}

	@Test
	public void searchPlacesUpToTheLimitUnlessMaximized() throws Exception {
		// coruña matches four places in the server's table (A Coruña, Coruña del Conde, Santiago
		// de Compostela and Ferrol), so the normal window shows 3 of them and the maximized one
		// shows all 4.
		List<?> points = search("coruña", WindowState.NORMAL);
		assertEquals(3, points.size());
		assertEquals("A Coruña, Galicia, Spain", ((GeographicPointTO) points.get(0)).getAddress());
		assertEquals(4, search("coruña", WindowState.MAXIMIZED).size());
	}

	/** Otro servicio, que solo devuelve las palabras buscadas. */
	public static class OtherGeocodeService implements GeocodeService {
		public String getServiceName() { return "Other Maps"; }
		/**
		 * Ignores the limit and returns one point whose address is the keywords, so the result
		 * shows which service ran.
		 */
		public List<GeographicPointTO> getGeographicPoint(String keywords, int maxNumResultados) {
			return Collections.singletonList(new GeographicPointTO(1, keywords, 0, 0));
		}
	}

	@Test
	public void eachSearchUsesTheServiceOfItsPreferences() throws Exception {
		assertEquals(3, search("coruña", WindowState.NORMAL).size());
		// Changed with no save, yet the next search uses it, so the service is looked up from the
		// preferences on each request.
		prefs.setValue("geocodeServiceName", "Other Maps");
		List<?> points = (List<?>) render(PortletMode.VIEW, WindowState.NORMAL, action("searchProducts", "keywords", "coruña"),
				"/WEB-INF/view.jsp").getAttribute("gispoints");
		assertEquals("coruña", ((GeographicPointTO) points.get(0)).getAddress());
	}

	@Test
	public void emptyKeywordsAndNothingFound() throws Exception {
		// Empty keywords give the mandatory-field key; Atlantis matches no place, so the view gets
		// no gispoints at all.
		MockRenderRequest view = render(PortletMode.VIEW, WindowState.NORMAL, action("searchProducts", "keywords", ""),
				"/WEB-INF/view.jsp");
		assertEquals("errorMessages.mandatoryField", view.getAttribute("keywordsError"));
		assertNull(search("Atlantis", WindowState.NORMAL));
	}

	@Test
	public void sendAPlaceToTheViewer() throws Exception {
		// The place's fields arrive as request parameters and are rebuilt into the event payload;
		// keywords go back as a render parameter so the view can repeat the search.
		MockActionResponse response = action("addGeopointToViewer", "id", "2", "address", "Ferrol",
				"latitude", "43.48", "longitude", "-8.23", "keywords", "ferrol");
		GeographicPointTO point = (GeographicPointTO) response.getEvent(
				new QName("http://es.udc.portlets/events", "AddGeopointToViewer"));
		assertEquals("Ferrol", point.getAddress());
		assertEquals(-8.23, point.getLongitude(), 0);
		assertEquals("ferrol", response.getRenderParameter("keywords"));
	}

	@Test
	public void help() throws Exception {
		render(PortletMode.HELP, WindowState.NORMAL, new MockActionResponse(), "/WEB-INF/help.jsp");
	}

	@Test
	public void mainPrintsThePlacesFoundForCoruna() throws Exception {
		// With USE_PROXY off, YahooGeocodeService opens a plain connection, which follows the JVM
		// proxy properties that point at the local server. The flag stays off afterwards, but
		// search() saves useProxy on again before each search.
		GisSearcherPortlet.setUSE_PROXY(false);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", stubPort);
		// System.out is swapped to capture what main prints; the finally block restores it and
		// clears the proxy properties so later tests do not inherit them.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			GeocodeServiceFactory.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.startsWith("Yahoo Maps"));
		assertTrue(text, text.contains("Ferrol, A Coruña, Spain"));
	}
}
