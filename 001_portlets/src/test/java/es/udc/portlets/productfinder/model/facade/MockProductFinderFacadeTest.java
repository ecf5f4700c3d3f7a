/*
 * Checks MockProductFinderFacade: a query matching nothing, results shared per keyword across
 * instances, ids distinct between searches, and lookup by id.
 */
package es.udc.portlets.productfinder.model.facade;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class MockProductFinderFacadeTest {

	private final MockProductFinderFacade facade = new MockProductFinderFacade();

	@Test
	public void noProductFindsNothing() {
		assertTrue(facade.findProducts(" no product ").isEmpty());
	}

	@Test
	public void repeatedSearchGivesSameProductsAndSearchesGiveDistinctIds() {
		List<Product> first = facade.findProducts("lamp");
		assertEquals(10, first.size());
		// A new instance returns the very same list, so results are kept in state shared by all
		// instances.
		assertSame(first, new MockProductFinderFacade().findProducts("lamp"));
		for (Product product : facade.findProducts("chair"))
			for (Product other : first)
				assertNotEquals(other.getId(), product.getId());
	}

	@Test
	public void findProductFindsAProductOfAnEarlierSearch() {
		Product product = facade.findProducts("table").get(4);
		assertSame(product, facade.findProduct(product.getId()));
		// An id never handed out gives null.
		assertNull(facade.findProduct(-1));
	}
}
