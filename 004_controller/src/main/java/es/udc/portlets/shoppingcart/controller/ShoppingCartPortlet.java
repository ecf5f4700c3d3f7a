package es.udc.portlets.shoppingcart.controller;

import es.udc.portlets.productfinder.model.facade.Product;
import es.udc.portlets.shoppingcart.model.facade.CustomProduct;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Event;
import javax.portlet.EventRequest;
import javax.portlet.EventResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.ProcessAction;
import javax.portlet.ProcessEvent;
import javax.portlet.RenderMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * @brief A ShoppinCartPortlet implementation.- Modes:
 *         VIEW_MODE : Aqui se muestra los productos seleccionados en el
 *         carrito, con acciones para añadir y borrar productos de la lista.
 *         HELP_MODE muestra la ayuda. EDIT_MODE no muestra nada.
 * 
 *         EVENT ProcessEvent para recibir el evento AddProductToShoppingCart
 *         y añadir el producto recibido al carrito.
 */
public class ShoppingCartPortlet extends GenericPortlet {

	@Override
	public void init() throws PortletException {
	}

	/**
	 * Process an action request.
	 * 
	 * @param request
	 * @param response
	 * @throws javax.portlet.PortletException
	 * @throws java.io.IOException
	 */
	@ProcessAction(name = "AddProduct")
	public void addProduct(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		Integer id = Integer.valueOf(request.getParameter("id"));
		PortletSession session = request.getPortletSession();
		// The cart is kept in the portlet scope of the session.
		@SuppressWarnings("unchecked")
		Map<Integer, CustomProduct> products = (Map<Integer, CustomProduct>) session
				.getAttribute("products", PortletSession.PORTLET_SCOPE);
		if (products == null)
			products = new HashMap<Integer, CustomProduct>();

		if (products.containsKey(id)) {
			CustomProduct product = products.get(id);
			product.setNumber(product.getNumber() + 1);
			products.put(id, product);
		} else {
			CustomProduct product = new CustomProduct(id,
					request.getParameter("name"),
					Double.valueOf(request.getParameter("price")));
			products.put(id, product);
		}
		session.setAttribute("products", products,
				PortletSession.PORTLET_SCOPE);

		/*
		 * Shopping cart information is kept in the Portlet session, and
		 * in the request too.
		 */
		request.setAttribute("products", products);
	}

	/**
	 * Process an action request.
	 * 
	 * @param request
	 * @param response
	 * @throws javax.portlet.PortletException
	 * @throws java.io.IOException
	 */
	@ProcessAction(name = "RemoveProduct")
	public void removeProduct(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		int id = Integer.valueOf(request.getParameter("id"));
		PortletSession session = request.getPortletSession();
		// The cart is kept in the portlet scope of the session.
		@SuppressWarnings("unchecked")
		Map<Integer, CustomProduct> products = (Map<Integer, CustomProduct>) session
				.getAttribute("products", PortletSession.PORTLET_SCOPE);
		if (products == null)
			products = new HashMap<Integer, CustomProduct>();
		if (products.containsKey(id)) {
			CustomProduct product = products.get(id);
			if (product.getNumber() == 1) {
				products.remove(Integer.valueOf(id));
			} else {
				product.setNumber(product.getNumber() - 1);
				products.put(id, product);
			}
		}
		session.setAttribute("products", products,
				PortletSession.PORTLET_SCOPE);
	}

	/**
	 * The view mode is for adding content and showing content.
	 * 
	 * @param request
	 * @param response
	 * @throws PortletException
	 * @throws IOException
	 */
	@RenderMode(name = "view")
	public void processViewMode(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		PortletSession session = request.getPortletSession();
		// The cart is kept in the portlet scope of the session.
		@SuppressWarnings("unchecked")
		Map<Integer, CustomProduct> products = (Map<Integer, CustomProduct>) session
				.getAttribute("products", PortletSession.PORTLET_SCOPE);
		if (products == null) {
			products = new HashMap<Integer, CustomProduct>();
			session.setAttribute("products", products,
					PortletSession.PORTLET_SCOPE);
		}

		/*
		 * Shopping cart information is kept in the Portlet session, and
		 * in the rendering request too, for the JSP to read.
		 */
		request.setAttribute("products", products);
		includeHTMLResponse(request, response, "/WEB-INF/shoppingCart.jsp");
	}

	/**
	 * The edit mode is for basic edit configurations. No muestra nada.
	 * 
	 * @param request
	 * @param response
	 * @throws PortletException
	 * @throws IOException
	 */
	@RenderMode(name = "edit")
	public void processEditMode(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {

	}

	/**
	 * The help mode is for inline help.
	 * 
	 * @param request
	 * @param response
	 * @throws PortletException
	 * @throws IOException
	 */
	@RenderMode(name = "help")
	public void processHelpMode(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		includeHTMLResponse(request, response, "/WEB-INF/help.jsp");

	}

	/**
	 * Process an event request.- Recepcion del evento
	 * AddProductToShoppingCart. En este caso añadir el producto recibido al
	 * carro de compra
	 * 
	 * @param request
	 * @param response
	 * @throws javax.portlet.PortletException
	 * @throws java.io.IOException
	 */
	@ProcessEvent(qname = "{http://es.udc.portlets/events}AddProductToShoppingCart")
	public void processAddProductToShoppingCartEvent(EventRequest request,
			EventResponse response) throws PortletException, IOException {
		System.out.println("*** processAddProductToShoppingCartEvent");

		// Obtener el evento
		Event event = request.getEvent();
		Product product = null;

		try {
			// Obtener el producto del evento
			product = (Product) event.getValue();
			System.out.println("14 ***EVENTO RECIBIDO!!!!!!"
					+ product.toString());
		} catch (Exception e) {
			System.out.println("Clase deserializando incrorrectamente "
					+ "añada el JAR correspondiente a la libreria COMUN de tomcat "
					+ e.getMessage());
		}

		/* Copia del método <addProduct> */
		PortletSession session = request.getPortletSession();
		// The cart is kept in the portlet scope of the session.
		@SuppressWarnings("unchecked")
		Map<Integer, CustomProduct> products = (Map<Integer, CustomProduct>) session
				.getAttribute("products", PortletSession.PORTLET_SCOPE);

		if (product != null) {
			int id = product.getId();

			if (products == null)
				products = new HashMap<Integer, CustomProduct>();

			if (products.containsKey(id)) {
				CustomProduct customProduct = products.get(id);
				customProduct.setNumber(customProduct.getNumber() + 1);
				products.put(id, customProduct);
			} else {
				CustomProduct customProduct = new CustomProduct(id,
						product.getName(), product.getPrice());
				products.put(id, customProduct);
			}
			session.setAttribute("products", products,
					PortletSession.PORTLET_SCOPE);

			/*
			 * Shopping cart information is kept in the Portlet session, and
			 * in the request too.
			 */
			request.setAttribute("products", products);
		}

	}

	/**
	 * Common implementation for all modes: attach the markup response to the
	 * request and pass control to the view Java Server Page (JSP).
	 * 
	 * @param request
	 * @param response
	 * @param path
	 * @throws javax.portlet.PortletException
	 * @throws java.io.IOException
	 */
	private void includeHTMLResponse(RenderRequest request,
			RenderResponse response, String path) throws PortletException,
			IOException {

		response.setContentType("text/html");
		PortletRequestDispatcher rd = this.getPortletContext()
				.getRequestDispatcher(path);
		rd.include(request, response);
	}

}
