/*
 * Drives the product finder and the shopping cart through Spring's mock portlet requests in the
 * order a portal would. An action yields render parameters and sometimes an event, the following
 * render reads those parameters, and the event is handed to the cart by hand. Every request in a
 * test shares one MockPortletSession, so cart lines stored by one request are visible to the next.
 * The finder is configured with MockProductFinderFacade, and the expected names, prices and ids
 * come from that facade.
 */
package es.udc.portlets;

import static org.junit.Assert.*;

import es.udc.portlets.productfinder.controller.ProductFinderPortlet;
import es.udc.portlets.productfinder.model.facade.Product;
import es.udc.portlets.shoppingcart.controller.ShoppingCartPortlet;
import es.udc.portlets.shoppingcart.model.facade.CustomProduct;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.xml.namespace.QName;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.*;

/**
 * ProductFinder y ShoppingCart unidos como en WEB-INF/portlet.xml.
 */
public class PortletsTest {

	/**
	 * Tests look events up under this QName, so it has to equal the one the finder publishes;
	 * getEvent returns null for any other name.
	 */
	private static final QName EVENT = new QName("http://es.udc.portlets/events", "AddProductToShoppingCart");

	private final ProductFinderPortlet finder = new ProductFinderPortlet();
	private final ShoppingCartPortlet cart = new ShoppingCartPortlet();
	/**
	 * JUnit 4 builds a new test instance for each test method, so each test starts with an empty
	 * session and an empty cart.
	 */
	private final MockPortletSession session = new MockPortletSession();

	@Before
	public void init() throws Exception {
		MockPortletConfig config = config("ProductFinder");
		// Names the facade class the finder is to use; the search assertions below depend on it
		// being MockProductFinderFacade.
		config.addInitParameter("productFinderFacadeClass",
				"es.udc.portlets.productfinder.model.facade.MockProductFinderFacade");
		finder.init(config);
		cart.init(config("ShoppingCart"));
	}

	/**
	 * GenericPortlet reads the title from javax.portlet.title in the portlet's resource bundle
	 * when rendering, so each config needs a bundle holding that key.
	 */
	static MockPortletConfig config(String name) {
		MockPortletConfig config = new MockPortletConfig(new MockPortletContext(), name);
		config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"javax.portlet.title", name}};
			}
		});
		return config;
	}

	/**
	 * The parameters are name/value pairs in order, so ("keywords", "pen") adds keywords=pen; an
	 * odd count throws on the last name.
	 */
	private MockActionResponse action(GenericPortlet portlet, String name, String... parameters) throws Exception {
		MockActionRequest request = new MockActionRequest(name);
		request.setSession(session);
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		return response;
	}

	/**
	 * Copying the action's render parameters reproduces the portal's action-then-render step; null
	 * means a render with no action before it. The request is returned so callers can read the
	 * attributes the portlet set on it.
	 */
	private MockRenderRequest render(GenericPortlet portlet, PortletMode mode, MockActionResponse after,
			String page) throws Exception {
		MockRenderRequest request = new MockRenderRequest(mode);
		request.setSession(session);
		if (after != null)
			request.setParameters(after.getRenderParameterMap());
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		assertEquals(page, response.getIncludedUrl());
		return request;
	}

	/**
	 * Delivers the product as the payload of AddProductToShoppingCart straight to the cart's
	 * processEvent, standing in for the portal's event routing.
	 */
	private void event(Product product) throws Exception {
		MockEventRequest request = new MockEventRequest(new MockEvent(EVENT, product));
		request.setSession(session);
		cart.processEvent(request, new MockEventResponse());
	}

	/**
	 * The cart keeps its lines in the portlet-scoped session attribute products, keyed by product
	 * id.
	 */
	@SuppressWarnings("unchecked")
	private Map<Integer, CustomProduct> cartLines() {
		return (Map<Integer, CustomProduct>) session.getAttribute("products", PortletSession.PORTLET_SCOPE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchProducts() throws Exception {
		// The action only passes keywords on as a render parameter; the product list appears as
		// the request attribute products during the render.
		MockActionResponse response = action(finder, "SearchProducts", "keywords", "pen");
		List<Product> products = (List<Product>) render(finder, PortletMode.VIEW, response,
				"/WEB-INF/searchProducts.jsp").getAttribute("products");
		assertEquals(10, products.size());
		assertEquals("pen 3", products.get(3).getName());
		assertEquals(310.0, products.get(3).getPrice(), 0);
	}

	@Test
	public void blankKeywordsShowTheMandatoryFieldMessage() throws Exception {
		// Keywords made only of spaces count as empty: the render gets the mandatory-field key and
		// no list.
		MockActionResponse response = action(finder, "SearchProducts", "keywords", "  ");
		MockRenderRequest request = render(finder, PortletMode.VIEW, response, "/WEB-INF/searchProducts.jsp");
		assertEquals("ErrorMessages.mandatoryField", request.getAttribute("keywordsError"));
		assertNull(request.getAttribute("products"));
	}

	@Test
	public void addAFoundProductToTheCartTwice() throws Exception {
		// Takes the third product of a cup search, so its id is one the facade has already handed
		// out.
		Product found = (Product) ((List<?>) render(finder, PortletMode.VIEW,
				action(finder, "SearchProducts", "keywords", "cup"), "/WEB-INF/searchProducts.jsp")
				.getAttribute("products")).get(2);
		for (int i = 0; i < 2; i++) {
			// Each add keeps keywords as a render parameter, so the search page can show the same
			// results again.
			MockActionResponse response = action(finder, "AddProductToShoppingCart", "id",
					String.valueOf(found.getId()), "keywords", "cup");
			assertEquals("cup", response.getRenderParameter("keywords"));
			// Passing the event twice for the same id should give one line with two units, not two
			// lines.
			event((Product) response.getEvent(EVENT));
		}
		Map<?, ?> lines = (Map<?, ?>) render(cart, PortletMode.VIEW, null, "/WEB-INF/shoppingCart.jsp")
				.getAttribute("products");
		CustomProduct line = (CustomProduct) lines.get(found.getId());
		assertEquals("cup 2", line.getName());
		assertEquals(2, line.getNumber());
	}

	@Test
	public void anUnknownIdSendsNoEvent() throws Exception {
		// The facade never handed out the id -5, so no event is published.
		assertNull(action(finder, "AddProductToShoppingCart", "id", "-5", "keywords", "x").getEvent(EVENT));
	}

	@Test
	public void oneMoreAndOneLessUnit() throws Exception {
		// AddProduct on the cart takes id, name and price as strings; a second add with the same
		// id raises the unit count of the existing line.
		action(cart, "AddProduct", "id", "7", "name", "hat", "price", "20.5");
		action(cart, "AddProduct", "id", "7", "name", "hat", "price", "20.5");
		assertEquals(2, cartLines().get(7).getNumber());
		// Each RemoveProduct takes away one unit, and when the count reaches zero the line is
		// removed, leaving the map empty.
		action(cart, "RemoveProduct", "id", "7");
		assertEquals(1, cartLines().get(7).getNumber());
		action(cart, "RemoveProduct", "id", "7");
		assertTrue(cartLines().isEmpty());
	}

	@Test
	public void help() throws Exception {
		render(finder, PortletMode.HELP, null, "/WEB-INF/help.jsp");
		render(cart, PortletMode.HELP, null, "/WEB-INF/help.jsp");
	}
}
