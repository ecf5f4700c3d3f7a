package es.udc.portlets.productfinder.model.facade;

/**
 * Error interno del buscador de productos; no comprobada, los controladores no la capturan.
 */
public class InternalErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
