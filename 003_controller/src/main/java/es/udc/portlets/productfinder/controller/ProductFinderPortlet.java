/*
 * Implements a portlet that searches products by keyword and publishes a chosen product as an
 * event to other portlets. init loads a facade class named in an init parameter. The
 * SearchProducts action validates the keywords and passes either an error key or the keywords on
 * as render parameters. The view render then exposes the error, or queries the facade and hands
 * the results to a JSP. The add-to-cart action rebuilds a Product from request parameters,
 * publishes it, and keeps the keywords so the view repeats the search.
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

/**
 * Product Finder Portlet.
 */
public class ProductFinderPortlet extends GenericPortlet {

    /**
     * Init parameter naming the fully qualified facade implementation class.
     */
    private static final String PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM = 
        "productFinderFacadeClass";
    
    /**
     * Qualified name under which the selected product is published; receiving portlets match
     * events by this namespace and local name.
     */
    private static final QName ADD_PRODUCT_TO_SHOPPING_CART_EVENT = new QName(
        "http://es.udc.portlets/events", "AddProductToShoppingCart");

    private Class<ProductFinderFacade> productFinderFacadeClass;
    
    private ProductFinderFacade productFinderFacade = null;
        
    /**
     * The cast to Class<ProductFinderFacade> is unchecked, so a class that does not implement the
     * facade is not rejected here.
     */
    @SuppressWarnings("unchecked")
    public void init() throws PortletException {

        String productFinderFacadeClassName = 
            getInitParameter(PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM);

        // A missing parameter stops the portlet from starting rather than failing on the first
        // search.
        if (productFinderFacadeClassName == null) {
            throw new PortletException(PRODUCT_FINDER_FACADE_CLASS_INIT_PARAM + 
                " init-param not defined in WEB-INF/portlet.xml");
        }
        
        try {
            productFinderFacadeClass = (Class<ProductFinderFacade>)
                Class.forName(productFinderFacadeClassName);
        } catch (Exception e) {
            throw new PortletException(e);
        }

    }
    
    /**
     * Returns the field if it is set; otherwise it builds a new instance from the class loaded in
     * init, so init must have run first.
     */
    private ProductFinderFacade getProductFinderFacadeInstance() 
            throws PortletException {
        
        if (productFinderFacade == null) {
            try {
                return productFinderFacadeClass.newInstance();
            } catch (Exception e) {
                throw new PortletException(e);
            }
        } else {
            return productFinderFacade;
        }
        
    }    

    @RenderMode(name = "view")
    public void processViewMode(RenderRequest request, 
                                RenderResponse response) 
            throws PortletException, IOException {
        
        // The action phase sets either keywordsError or keywords, and this branch checks the error
        // first.
        String keywordsError = request.getParameter("keywordsError");
        
        if (keywordsError != null) {
            request.setAttribute("keywordsError", keywordsError);
        } else {
            String keywords = request.getParameter("keywords");
            if (keywords != null) {
                List<Product> products = 
                    getProductFinderFacadeInstance().findProducts(keywords);
                request.setAttribute("keywords", keywords);
                request.setAttribute("products", products);
                // Set only when a search ran, alongside keywords and products.
                request.setAttribute("showSearchResult", "***ANY_VALUE***");
            }
        }
        
        includeHTMLResponse(request, response, "/WEB-INF/searchProducts.jsp");
        
    }
    
    /**
     * Renders nothing, so edit mode produces an empty fragment.
     */
    @RenderMode(name = "edit")
    public void processEditMode(RenderRequest request, 
                                RenderResponse response) 
            throws PortletException, IOException {
        // There is no "EDIT" mode for this portlet
    }
    
    @RenderMode(name = "help")
    public void processHelpMode(RenderRequest request, 
                                RenderResponse response) 
            throws PortletException, IOException {

        includeHTMLResponse(request, response, "/WEB-INF/help.jsp");
    
    }
    
    @ProcessAction(name = "SearchProducts")
    public void fireSearchProducts(ActionRequest request, 
                                   ActionResponse response) 
            throws PortletException, IOException {

        String keywords = request.getParameter("keywords");
        
        // Whitespace-only input counts as empty: for example, "   " trims to length 0 and yields
        // the error key instead of a search.
        if (keywords == null || keywords.trim().length() == 0) {
            // The value is a message key, not display text; processViewMode copies it into a
            // request attribute for the JSP.
            response.setRenderParameter("keywordsError", 
                "ErrorMessages.mandatoryField");
        } else {
            response.setRenderParameter("keywords", keywords);
        }
        
    }
    
    @ProcessAction(name = "AddProductToShoppingCart")
    public void sendAddProductToShoppingCartEvent(ActionRequest request, 
                                                  ActionResponse response) 
            throws PortletException, IOException {
    	
    	// Carrying the keywords into the render phase makes the view rerun the same search after
    	// the product is sent.
    	response.setRenderParameter("keywords",request.getParameter("keywords"));

    	// A missing or non-numeric id makes Integer.valueOf throw NumberFormatException, and the
    	// same holds for price with Double.valueOf.
    	int id = Integer.valueOf(request.getParameter("id")).intValue();
        Product product = new Product(id,
                request.getParameter("name"),
                Double.valueOf(request.getParameter("price")).doubleValue());

        if(product == null){
        	System.out.println("########## Producto NULL");
        } else {
            System.out.println("9 ######### Producto EVENT " + product.toString());
        }
        
        // The container delivers the event to subscribed portlets after this action completes and
        // before rendering.
        response.setEvent(ADD_PRODUCT_TO_SHOPPING_CART_EVENT, product);
    }

    private void includeHTMLResponse(RenderRequest request, 
                                     RenderResponse response, String path) 
            throws PortletException, IOException {
        // The content type is set before the JSP output is included into the response.
        response.setContentType("text/html");
        PortletRequestDispatcher rd = getPortletContext().
            getRequestDispatcher(path);
        rd.include(request, response);             
    }

}
