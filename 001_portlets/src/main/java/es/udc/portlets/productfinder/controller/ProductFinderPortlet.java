/*
 * Handles product search and the add-to-cart action for this portlet. Action phases check the
 * request input and pass it on as render parameters. The view render reads those parameters back,
 * queries the facade and includes a JSP with the results. The facade class is named by an
 * init-param, loaded once in init and instantiated when it is needed. Adding a product publishes
 * an event that carries the found product to other portlets.
 */
package es.udc.portlets.productfinder.controller;

import es.udc.portlets.productfinder.model.facade.Product;
import es.udc.portlets.productfinder.model.facade.ProductFinderFacade;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.ProcessAction;
import javax.portlet.RenderMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.xml.namespace.QName;

public class ProductFinderPortlet extends GenericPortlet {
	
    /**
     * Init-param holding the ProductFinderFacade implementation class name
     */
    private static final String PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM = 
        "productFinderFacadeClass";

    /**
     * Qualified event name
     */
    private static final QName ADD_PRODUCT_TO_SHOPPING_CART_EVENT = 
        new QName("http://es.udc.portlets/events", 
                  "AddProductToShoppingCart");

    /**
     * Class to be dynamically loaded that implements 
     * ProductFinderFacade interface
     */
    private Class<ProductFinderFacade> productFinderFacadeClass;

    /**
     * ProductFinderFacade instance
     */
    private ProductFinderFacade productFinderFacade = null;

    /**
    *  Read productFinderFacadeClass init-param, and
    *  load the class
    *
    *  @throws PortletException
    */
    @Override
    public void init() throws PortletException  {
        // Runs before any request is handled, so the handlers below can rely on
        // productFinderFacadeClass being set; a missing or unloadable class makes init fail.
        String productFinderFacadeClassName = getInitParameter(
            PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM);
        
        if (productFinderFacadeClassName == null) {
            throw new PortletException(PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM + 
                        " init-param not defined in WEB-INF/portlet.xml");
        }

        try {
            productFinderFacadeClass = (Class<ProductFinderFacade>) Class.forName(productFinderFacadeClassName);
        } catch (Exception ex) {
            throw new PortletException(ex);
        }
    }

    /**
    * Returns a ProductFinderFacade instance of
    * productFinderFacadeClass class. The class
    * implements ProductFinderFacade interface
    *
    * @return ProductFinderFacade object
    *
    * @throws PortletException
    */
    private ProductFinderFacade getProductFinderFacadeInstance()
        throws PortletException {
        // Nothing in this class assigns productFinderFacade, so every call goes through
        // newInstance and returns a new object; state kept between calls has to live in the
        // implementation, as the mock does with its static map.
        if (productFinderFacade == null) {
            try {
                return productFinderFacadeClass.newInstance();
            } catch (Exception ex) {
                throw new PortletException(ex);
            }
        } else {
            return productFinderFacade;
        }
    }

    @RenderMode(name = "view")
    @SuppressWarnings("unchecked")
    public void processViewMode(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        List<Product> products;

        // An error from the search action takes precedence over keywords: when it is set, no
        // search runs and only the error key reaches the JSP.
        String keywordsError = request.getParameter("keywordsError");

        if (keywordsError != null) {
            request.setAttribute("keywordsError", keywordsError);
        } else {
            String keywords = request.getParameter("keywords");

            // Without keywords, as on first display, the page is rendered with no search
            // attributes.
            if (keywords != null) {
                products = getProductFinderFacadeInstance().findProducts(keywords);

                request.setAttribute("keywords", keywords);
                request.setAttribute("products", products);
                // Set only on this path, so its presence shows that a search ran, even when the
                // product list is empty.
                request.setAttribute("showSearchResult", "***ANY_VALUE***");
            }
        }
        includeHTMLResponse(request, response, "/WEB-INF/searchProducts.jsp");
    }

    /**
     * Writes no output for edit mode.
     */
    @RenderMode(name = "edit")
    public void processEditMode(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
    }

    @RenderMode(name = "help")
    public void processHelpMode(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        includeHTMLResponse(request, response, "/WEB-INF/help.jsp");
    }

    @ProcessAction(name = "SearchProducts")
    public void fireSearchProducts(ActionRequest request, ActionResponse response) 
        throws PortletException, IOException {
        // Blank input such as "   " sends the message key ErrorMessages.mandatoryField as a render
        // parameter in place of keywords; valid keywords are passed untrimmed, so the render phase
        // searches with exactly what was typed.
        String keywords = request.getParameter("keywords");

        if (keywords == null || keywords.trim().length() == 0) {
            response.setRenderParameter("keywordsError", "ErrorMessages.mandatoryField");
        } else {
            response.setRenderParameter("keywords", keywords);
        }
    }

    @ProcessAction(name = "AddProductToShoppingCart")
    public void sendAddProductToShoppingCartEvent(ActionRequest request, 
                                                  ActionResponse response) 
        throws PortletException, IOException {
		// Carries the current keywords into the next render, so the result list is shown again
		// after the add.
		response.setRenderParameter("keywords", request.getParameter("keywords"));
        
        // A missing or non-numeric id makes valueOf throw NumberFormatException, and nothing here
        // catches it.
        int id =  Integer.valueOf(request.getParameter("id"));
        // Ids resolve only against products created by an earlier search, so an unknown id yields
        // null and no event is sent.
        Product product = getProductFinderFacadeInstance().findProduct(id);

        if(product==null) System.out.println("########## Producto NULL");
        else System.out.println("######### Producto EVENT " + product.toString());
        
        if (product != null) {
            response.setEvent(ADD_PRODUCT_TO_SHOPPING_CART_EVENT, product);
        }
    }

    private void includeHTMLResponse(RenderRequest request, 
                                     RenderResponse response,
                                     String path) 
        throws PortletException, IOException {
        // The content type is set before the JSP writes to the response.
        response.setContentType("text/html");
        PortletRequestDispatcher rd=getPortletContext().getRequestDispatcher(path);                                
        rd.include(request,response);
    }
}
