/*
 * Finds products by keyword text and looks up one product by id.
 */
package es.udc.portlets.productfinder.model.facade;

import java.util.List;

public interface ProductFinderFacade {
   List<Product> findProducts(String keywords)  throws InternalErrorException;
   public Product findProduct(int id);
}
