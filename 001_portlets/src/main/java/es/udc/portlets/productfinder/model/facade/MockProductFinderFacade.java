/*
 * Generates products in memory. Each new keyword string gets ten products, kept in a static map
 * that all instances share, and a lookup by id scans that map under the same class lock.
 */
package es.udc.portlets.productfinder.model.facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MockProductFinderFacade implements ProductFinderFacade {

	/**
	 * Keyed by the exact keywords string and guarded by the class lock.
	 */
	private static HashMap<String,List<Product>> BD = null;
	
	public MockProductFinderFacade(){
		synchronized (MockProductFinderFacade.class) { if(BD==null) BD = new HashMap<String,List<Product>>(); }
	}

	@Override
	public List<Product> findProducts(String keywords) throws InternalErrorException {
		List<Product> products = new ArrayList<Product>();
		String upperCaseKeywords = keywords.trim().toUpperCase();
		
		// The match is trimmed and case-insensitive; such a search returns an empty list and
		// stores nothing.
		if ("NO PRODUCT".equals(upperCaseKeywords)) {
			return products;
		}else{		
			// One search at a time, so that no two searches store their products under the same ids.
			synchronized (MockProductFinderFacade.class) {
				// The key is the untrimmed keywords, so "tv" and "tv " become separate entries
				// with separate ids.
				if(!BD.containsKey(keywords)){
					Product product;
					for (int i=0; i<10; i++) {
						// Ids come in blocks of ten by insertion count: the first search gets 0 to
						// 9, the second 10 to 19.
						int id = BD.size()*10 + i;
						String productName = keywords + " " + i;
						// Rounds i*100 to two decimals and adds 10, so i = 3 gives 310.0.
						double precio = 
	                    Math.round(i * 100 * Math.pow(10, 2)) / Math.pow(10, 2) + 10;
						product = new Product(id, productName, precio);
						System.out.println("BD [" + BD.size()  +  "]  " + product.toString());
						products.add(product);
						System.out.println("Find Products: " + product.getId());
					}
					if(!products.isEmpty()) BD.put(keywords, products);
				}else products = BD.get(keywords);
			}
			return products; 
		}
	}

	public Product findProduct(int id) {
		System.out.println("Find Product: " +id);
		synchronized (MockProductFinderFacade.class) {
			// Linear scan of every stored list; before any search has filled the map it returns
			// null.
			for(List<Product> products : BD.values()){
				for(int j=0; j < products.size(); j++){
					if(products.get(j).getId()==id) { System.out.println("finded"); return products.get(j);}
				}
			}
		}
		return null;
	}
}
