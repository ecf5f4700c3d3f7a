/*
 * Serves a place-search portlet: the searchProducts action checks the typed keywords and passes
 * them, or an error key, as render parameters to the view render. The view render loads the
 * geocode facade class named by the geocodeServiceName preference, asks it for matching points and
 * hands them to view.jsp. The save action writes the edit form into portlet preferences and
 * reports problems as render parameters, which the edit render turns into request attributes for
 * edit.jsp. The addGeopointToViewer action rebuilds a clicked point from request parameters and
 * publishes it as a portlet event. Proxy and license settings live in static fields that the
 * renders and save refresh from preferences and that other classes read through the static
 * accessors.
 */
package es.udc.portlets.gissearcherportlet.controller;

import es.udc.portlets.gispoint.model.facade.GeographicPointTO;
import es.udc.portlets.gissearcherportlet.model.exceptions.InstanceNotFoundException;
import es.udc.portlets.gissearcherportlet.model.facade.GeocodeService;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.ProcessAction;
import javax.portlet.RenderMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.xml.namespace.QName;

/**
 * Main portlet class.
 * This portlet lets the user search places through the configured geocode service.
 */
public class GisSearcherPortlet extends GenericPortlet 
{
		
	/**
	 * Qualified event name under which sendAddGeopointToViewerEvent publishes the chosen
	 * GeographicPointTO to other portlets.
	 */
	private static final QName ADD_GEOPOINT_TO_VIEWER_EVENT = new QName("http://es.udc.portlets/events", "AddGeopointToViewer"); 
	
	/**
	 * Only ever null in this class, so getGeocodeServiceFacadeInstance takes its creation branch
	 * on every call.
	 */
	private static GeocodeService        geocodeServiceFacade = null;
	
	/**
	 * These settings are static, so a value written while serving one request is seen by every
	 * instance of this portlet class and by every thread, until the next render or save overwrites
	 * it.
	 */
	private static Boolean USE_PROXY = false;
    private static String HOST_PROXY = null;
    private static int  PORT_PROXY = 0;
    private static String GOOGLE_LICENSE = "";
    private static String YAHOO_LICENSE = "";
	
	//Funciones estaticas que sirven para que cualquier clase que las llame coja los datos del portlet preferences
	public static boolean isUSE_PROXY() {
		return USE_PROXY;
	}
	public static void setUSE_PROXY(boolean use_proxy) {
		USE_PROXY = use_proxy;
	}
	
	public static String getPROXY_HOST() {
		return HOST_PROXY;
	}
	public static void setPROXY_HOST(String proxy_host) {
		HOST_PROXY = proxy_host;
	}
	
	public static int getPROXY_PORT() {
		return PORT_PROXY;
	}
	public static void setPROXY_PORT(int proxy_port) {
		PORT_PROXY = proxy_port;
	}
	
	public static String getGOOGLE_LICENSE() {
		return GOOGLE_LICENSE;
	}
	
	public static void setGOOGLE_LICENSE(String google_license) {
		GOOGLE_LICENSE = google_license;
	}
	
	public static String getYAHOO_LICENSE() {
		return YAHOO_LICENSE;
	}
	
	public static void setYAHOO_LICENSE(String yahoo_license) {
		YAHOO_LICENSE = yahoo_license;
	}
			
	public void init() throws PortletException 
	{
	}

	
	/**
	 * Creates the facade through its public no-argument constructor; any reflective failure, such
	 * as an abstract class or a missing constructor, is rethrown as a PortletException so the
	 * render stops.
	 */
	private GeocodeService getGeocodeServiceFacadeInstance(Class<GeocodeService> geocodeServiceFacadeClass) throws PortletException {
		
		if (geocodeServiceFacade == null) {
			try {
				return geocodeServiceFacadeClass.newInstance();
			} catch (Exception e) {
				throw new PortletException(e);
			}
		}
		
		return geocodeServiceFacade;
	}
	
	/**
	 * Render the view that the user can see.
	 * @portlet.renderer name="view"
	 */
    @RenderMode(name = "view")
	public void processViewMode(RenderRequest request, RenderResponse response) throws PortletException, IOException 
	{	
		PortletPreferences prefs = request.getPreferences();
		String keywordsError = request.getParameter("keywordsError");
		
		//Read the service name of these preferences and set it to the inner request
		String geocodeServiceName = (prefs.getValue("geocodeServiceName", new String()));
		request.setAttribute("geocodeServiceName", geocodeServiceName);
		
		//Load the facade class of that service
		Class<GeocodeService> geocodeServiceFacadeClass;
		try {
			// The preference value is a key into the portlet init parameters, whose value must be
			// a fully qualified class name; an unknown key gives a null name, and the resulting
			// exception is wrapped below.
			geocodeServiceFacadeClass = (Class<GeocodeService>) Class.forName(getInitParameter(geocodeServiceName));
		} catch (Exception e) {
			throw new PortletException(e);
		}
		
		// keywordsError is present only when fireSearchProducts rejected the input, so in that
		// case no search runs and the view shows just the error key.
		if (keywordsError != null)
		{
			// El usuario pasó palabras vacías
        	request.setAttribute("keywordsError", keywordsError);     	
		}
        else
        {
        	//Recojo los resultados de la búsqueda si los hay
        	String keywords = request.getParameter("keywords");
        	if(keywords != null){
        		try {
        			//Obtener y configurar las preferencias del servicio de geocodificación
        			int maxResults = Integer.valueOf(prefs.getValue("maxNumResultados", new String ()));
        			GOOGLE_LICENSE = prefs.getValue("googleLicense", new String ());
        			request.setAttribute("googleLicense", GOOGLE_LICENSE);
        			
        			YAHOO_LICENSE = prefs.getValue("yahooLicense", new String ());
        			request.setAttribute("yahooLicense", YAHOO_LICENSE);
        			
                	// The Boolean(String) constructor yields true only for "true" in any letter
                	// case, so the empty default gives false.
                	USE_PROXY = new Boolean((prefs.getValue("useProxy", new String ())));
                	
                	List<GeographicPointTO> geopointlist;
                	// A maximized window passes Integer.MAX_VALUE, leaving the limit to the
                	// service; a normal window uses the maxNumResultados preference, e.g. 6.
                	if (request.getWindowState().equals(WindowState.MAXIMIZED)){
                		geopointlist	= getGeocodeServiceFacadeInstance(geocodeServiceFacadeClass).getGeographicPoint(keywords, Integer.MAX_VALUE);
            			request.setAttribute("windowState", WindowState.MAXIMIZED);
            		}else{	
            			geopointlist	= getGeocodeServiceFacadeInstance(geocodeServiceFacadeClass).getGeographicPoint(keywords, maxResults);
            		}
        			request.setAttribute("keywords", keywords);
        			request.setAttribute("gispoints", geopointlist);
        			
                	//Establecer valor de keywords en la respuesta
        			response.setProperty("keywords", keywords);
        			//Only to show the results (view.jsp)
        			request.setAttribute("showSearchResult", "***ANY_VALUE***");
        			
        		} catch (InstanceNotFoundException e) {
					// On a failed lookup the trace is printed and the page still renders, without
					// the gispoints and showSearchResult attributes.
					e.printStackTrace();
				}
    		}
       }
       // Reached on every path, so the view is drawn for an empty search, a keyword error or a
       // result list alike.
       includeHTMLResponse(request, response, "/WEB-INF/view.jsp");
	}
	
    /**
	 * Allows the user to configure the portlet's settings.
	 * @portlet.renderer name="edit"
	 */
    @RenderMode(name = "edit")
	public void processEditMode(RenderRequest request, RenderResponse response) throws PortletException, IOException 
	{
		//Cargo las preferencias del portlet
    	PortletPreferences prefs = request.getPreferences();
		
		int maxNumResultados = Integer.valueOf(prefs.getValue("maxNumResultados", new String ()));
		// Forwards the error key that save sets when maxNumResultados was not a number; the
		// attribute is null when there was none.
		request.setAttribute("editMaxNumResultadosError", request.getParameter("editMaxNumResultadosError"));
		request.setAttribute("maxNumResultados", maxNumResultados);
		
		//Nombre del Geocode Service usado actualmente
		String geocodeServiceName = (prefs.getValue("geocodeServiceName", new String ()));
		request.setAttribute("geocodeServiceName", geocodeServiceName);

		GOOGLE_LICENSE = prefs.getValue("googleLicense", new String ());
		request.setAttribute("googleLicense", GOOGLE_LICENSE);
		
		YAHOO_LICENSE = prefs.getValue("yahooLicense", new String ());
		request.setAttribute("yahooLicense", YAHOO_LICENSE);
		
		//Atributos del proxy
    	USE_PROXY = new Boolean((prefs.getValue("useProxy", new String ())));
		request.setAttribute("useProxy", USE_PROXY);
		
		HOST_PROXY = prefs.getValue("hostProxy", new String ());
        request.setAttribute("hostProxy", prefs.getValue("hostProxy", new String ()));
        
        // The edit render needs a numeric portProxy preference; an empty or non-numeric value
        // throws NumberFormatException out of this render.
        PORT_PROXY = Integer.parseInt(prefs.getValue("portProxy", new String ()));
		request.setAttribute("portProxy",PORT_PROXY);
    	
		//Recoger mensajes de error del edit jsp
		String googleLicenseError = request.getParameter("googleLicenseError");
		// The parameter only signals that save found the error; the attribute always holds the
		// fixed message key for edit.jsp.
		if(googleLicenseError != null)
     	   request.setAttribute("googleLicenseError", "errorMessages.noGoogleId");
		
		String yahooLicenseError = request.getParameter("yahooLicenseError");
		if(yahooLicenseError != null)
			request.setAttribute("yahooLicenseError", "errorMessages.noYahooId");
		
		String saveSuccess = request.getParameter("saveSuccess");
		if(saveSuccess != null)
			request.setAttribute("saveSuccess", "edit.saveSuccess");
		
		// Incluir la jsp
		includeHTMLResponse(request, response, "/WEB-INF/edit.jsp");
	}
    
    /**
	 * Provide help to the user of the portlet.
	 * @portlet.renderer name="help"
	 */
    @RenderMode(name = "help")
	public void processHelpMode(RenderRequest request, RenderResponse response) throws PortletException, IOException 
	{
		includeHTMLResponse(request, response, "/WEB-INF/help.jsp");
	}


    /**
	 * Fire when the user introduces the keywords to search a place in the view.jsp.
	 * @portlet.action name="searchProducts"
	 */
    @ProcessAction(name = "searchProducts")
	public void fireSearchProducts(ActionRequest request, ActionResponse response) throws PortletException, IOException 
	{
    	String keywords = request.getParameter("keywords");
    	System.out.println("SEARCH: " +  keywords);
    	// Whitespace-only input counts as empty: "  " trims to length 0 and yields the
    	// mandatoryField error key instead of a search.
    	if(keywords == null || keywords.trim().length() == 0){
    		response.setRenderParameter("keywordsError", "errorMessages.mandatoryField");
    	}
    	else{
    		// The untrimmed text is passed on, so the view render searches exactly what the user
    		// typed.
    		response.setRenderParameter("keywords", keywords);
    	
    	}
	}
    
    /**
 	 * Fire when the user clicks an onmap link in the view.jsp.
 	 * @portlet.action name="addGeopointToViewer"
 	 */
    @ProcessAction(name = "addGeopointToViewer")
 	public void sendAddGeopointToViewerEvent(ActionRequest request, ActionResponse response) throws PortletException, IOException 
 	{
    
    	//Pass keywords
    	response.setRenderParameter("keywords", request.getParameter("keywords"));
    	
    	//Capture geographic info about the place the user want to see on the map
		GeographicPointTO geoPointTO = new GeographicPointTO(Integer.valueOf(request.getParameter("id")),
															 request.getParameter("address"), 
															 Double.valueOf(request.getParameter("latitude")), 
															 Double.valueOf(request.getParameter("longitude")));
	
		//Send event
		System.out.println("geoPointTO EVENT " + geoPointTO.toString());
    	// The payload is built from the id, address, latitude and longitude request parameters; a
    	// non-numeric id or coordinate throws before any event is set.
    	response.setEvent(ADD_GEOPOINT_TO_VIEWER_EVENT, geoPointTO);
	}
	
	/**
	 * Updates the settings preferences and stores them.
	 * @portlet.action name="save"
	 */
    @ProcessAction(name = "save")
	public void save(ActionRequest request, ActionResponse response) throws PortletException, IOException 
	{		
		// Both flags start as failures and only the license branches below clear them, so
		// saveSuccess needs both checks to pass.
		boolean errorLicenseGoogle = true;
		boolean errorLicenseYahoo = true;
		try {
			//Set changes of services facade 
			PortletPreferences prefs = request.getPreferences();
			
			String googleLicense = request.getParameter("googleLicense");
			String yahooLicense = request.getParameter("yahooLicense");
			String geocodeServiceName = request.getParameter("geocodeServiceName");
			prefs.setValue("geocodeServiceName", geocodeServiceName);
			// The service name is stored before any other field is validated, so it is kept even
			// when later checks report errors.
			prefs.store();
			System.out.println("SAVE: geocode  " + geocodeServiceName);
			response.setRenderParameter("geocodeServiceName", geocodeServiceName);
			
						
			//Ejecutar set atributos del proxy
			USE_PROXY = (request.getParameter("useProxy") != null) ? true : false;
			prefs.setValue("useProxy", USE_PROXY.toString());
			
			HOST_PROXY = request.getParameter("hostProxy");
			prefs.setValue("hostProxy", HOST_PROXY);
			
			try {
			// A non-numeric port leaves the stored portProxy preference unchanged and sets the
			// error key instead.
			PORT_PROXY = Integer.parseInt((request.getParameter("portProxy")).trim());
			prefs.setValue("portProxy",Integer.toString(PORT_PROXY));
			} catch (NumberFormatException e) {
				response.setRenderParameter("editChangeGeocodeServiceError", "errorMessages.badNumber");
			}
			prefs.store();
			
			//Control de errores de licencia
			
			if((geocodeServiceName.equals("Google Maps")) && (googleLicense == null || googleLicense.length() == 0)){
				response.setRenderParameter("googleLicenseError", "errorMessages.noGoogleId");
				errorLicenseGoogle = true;
			} else {
				prefs.setValue("googleLicense", googleLicense);
				prefs.store();
				response.setRenderParameter("googleLicense", googleLicense);
				errorLicenseGoogle = false;
			}
			
			if((geocodeServiceName.equals("Yahoo Maps")) && (yahooLicense == null || yahooLicense.length() == 0)){
				response.setRenderParameter("yahooLicenseError", "errorMessages.noYahooId");
				errorLicenseYahoo = true;
			} else {
				prefs.setValue("yahooLicense", request.getParameter("yahooLicense"));
				prefs.store();
				response.setRenderParameter("yahooLicense", yahooLicense);
				errorLicenseYahoo = false;
			}
			
	    } catch (NumberFormatException e) {
				response.setRenderParameter("editChangeGeocodeServiceError", "errorMessages.badNumber");
	    }
		
		// Update max number of results
		try {
			// The result limit is checked on its own: "abc" sets editMaxNumResultadosError and
			// keeps the old preference, but does not block saveSuccess.
			int newMaxNumResultados = Integer.valueOf(request.getParameter("maxNumResultados"));	
			PortletPreferences prefs = request.getPreferences();
			
			prefs.setValue("maxNumResultados", Integer.toString(newMaxNumResultados));
			prefs.store();
			response.setRenderParameter("maxNumResultados", Integer.toString(newMaxNumResultados));
			
		} catch (NumberFormatException e) {
			response.setRenderParameter("editMaxNumResultadosError", "errorMessages.badNumber");
		}
		// Only the two license checks decide success, e.g. a valid Google license and a bad port
		// still show saveSuccess.
		if(!errorLicenseGoogle && !errorLicenseYahoo)
			response.setRenderParameter("saveSuccess", "edit.saveSuccess");
		
	}

    private void includeHTMLResponse(RenderRequest request, RenderResponse response, 
									 String path) throws PortletException, IOException
	{		
		// The content type is set before the JSP is included, so the included output is sent as
		// HTML.
		response.setContentType("text/html");
		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(path);
		rd.include(request, response);
	}
}
