/*
 * Keeps a per-user shopping cart in the portlet session as a map from product id to CustomProduct,
 * each entry carrying a quantity. Two actions and one event change the cart: adding increments an
 * existing entry's count or inserts a new one, and removing decrements the count or drops the
 * entry. Each handler reads the map from PORTLET_SCOPE under the key "products", changes it and
 * stores it back, so the view render shows the latest contents to the JSP through a request
 * attribute.
 */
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

public class ShoppingCartPortlet extends GenericPortlet {
	
	public void init() throws PortletException {
	}
	
	@ProcessAction(name = "AddProduct")
	public void addProduct(ActionRequest request,
		    ActionResponse response)
		throws PortletException, IOException {
		
		// Integer.valueOf throws NumberFormatException when "id" is absent or not numeric; the
		// boxed value is the map key.
		Integer id = Integer.valueOf(request.getParameter("id"));
		PortletSession session = request.getPortletSession();
		Map<Integer,CustomProduct> products = (Map<Integer,CustomProduct>) session.getAttribute("products",PortletSession.PORTLET_SCOPE);
		if (products == null)
			products = new HashMap<Integer,CustomProduct>();
		// Example: adding id 7 twice leaves one entry with number 2, and the name and price sent
		// with the second request are ignored.
		if (products.containsKey(id)) {
	    	CustomProduct product = products.get(id);
	    	product.setNumber(product.getNumber() + 1);
	    	products.put(id, product);
	    } else {
	    	// Name and price are read from the request only here, when the product first enters
	    	// the cart.
	    	CustomProduct product = new CustomProduct(id,request.getParameter("name"),Double.valueOf(request.getParameter("price")));
	    	products.put(id, product);
	    }
	    // Storing the map again is what persists a map created above on the first add.
	    session.setAttribute("products", products, PortletSession.PORTLET_SCOPE);
	    request.setAttribute("products", products);
	}
	
	@ProcessAction(name = "RemoveProduct")
	public void removeProduct(ActionRequest request,
		    ActionResponse response)
		throws PortletException, IOException {
		
		// The int is autoboxed for map lookups, so it matches keys stored as Integer by the add
		// paths.
		int id = Integer.valueOf(request.getParameter("id"));
		PortletSession session = request.getPortletSession();
		Map<Integer,CustomProduct> products = (Map<Integer,CustomProduct>) session.getAttribute("products",PortletSession.PORTLET_SCOPE);
		if (products != null && products.containsKey(id)) {
			CustomProduct product = products.get(id);
			// Example: a count of 2 becomes 1 and the entry stays; a count of 1 removes the entry,
			// so no entry is left at zero.
			if (product.getNumber() == 1) {
				products.remove(id);
			} else {
				product.setNumber(product.getNumber() - 1);
				products.put(id, product);
			}
		}
	    session.setAttribute("products", products, PortletSession.PORTLET_SCOPE);
	}

	@RenderMode(name = "view")
	public void processViewMode(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		
		/* Recuperamos la lista de productos del carrito de la sesion */
		
		PortletSession session = request.getPortletSession();
		Map<Integer,CustomProduct> products = (Map<Integer,CustomProduct>) session.getAttribute("products",PortletSession.PORTLET_SCOPE);
		// The first view render creates and stores an empty cart, so the JSP gets a map rather
		// than null.
		if (products == null) {
			products = new HashMap<Integer,CustomProduct>();
			session.setAttribute("products", products, PortletSession.PORTLET_SCOPE);
		}
		request.setAttribute("products", products);
		
		/* Incluimos la vista del carrito */
		
		includeHTMLResponse(request, response, "/WEB-INF/shoppingCart.jsp");
		
	}
	
	/**
	 * Edit mode writes no output.
	 */
	@RenderMode(name = "edit")
	public void processEditMode(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		// NO IMPLEMENTADO
		
	}
	
	@RenderMode(name = "help")
	public void processHelpMode(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		
		/* Incluimos la vista de ayuda */
		
		includeHTMLResponse(request, response, "/WEB-INF/help.jsp");
		
		
	}
	
	/**
	 * The QName must match the one under which the publishing portlet sends the event; its value
	 * is cast to the shared Product type.
	 */
	@ProcessEvent(qname = "{http://es.udc.portlets/events}AddProductToShoppingCart")
	public void processAddProductToShoppingCartEvent(EventRequest request, EventResponse response) 
			throws PortletException, IOException {
		System.out.println("*** processAddProductToShoppingCartEvent");
		
		/* Se recupera el evento */
		
		Event event = request.getEvent(); 
		Product product = null;
		// If reading or casting the event value throws, product stays null and the cart is not
		// touched.
		try{
		product = (Product)event.getValue();
		}catch(Exception e){
			System.out.println("Clase deserializando incrorrectamente añada el JAR correspondiente a la libreria COMUN de tomcat " + e.getMessage());
		}
		
		PortletSession session = request.getPortletSession();
		Map<Integer,CustomProduct> products = (Map<Integer,CustomProduct>) session.getAttribute("products",PortletSession.PORTLET_SCOPE);
		
		/* Si se recupera el producto entonces se introduce en el carrito */
		
		if (product != null) {
			int id = product.getId();
			if (products == null)
				products = new HashMap<Integer,CustomProduct>();
			// This follows the same increment-or-insert rule as addProduct, but name and price
			// come from the event's Product instead of request parameters.
			if (products.containsKey(id)) {
		    	CustomProduct customProduct = products.get(id);
		    	customProduct.setNumber(customProduct.getNumber() + 1);
		    	products.put(id, customProduct);
		    } else {
		    	CustomProduct customProduct = new CustomProduct(id, product.getName(), product.getPrice());
		    	products.put(id, customProduct);		
			}
			    
		    session.setAttribute("products", products, PortletSession.PORTLET_SCOPE);
		    request.setAttribute("products", products);
		}
	}
	
	private void includeHTMLResponse(RenderRequest request, RenderResponse response, String path) throws PortletException, IOException {
		// The content type is set before the include, so it is in place before the JSP writes
		// output.
		response.setContentType("text/html");
		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(path);
		rd.include(request, response);
	}
	
}
