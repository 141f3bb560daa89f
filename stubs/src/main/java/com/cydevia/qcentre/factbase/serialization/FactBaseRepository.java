// Stand-in for the fact-base library (not served by any registry): holds the repository of the JVM.
package com.cydevia.qcentre.factbase.serialization;

public class FactBaseRepository {

	private static IFactBaseRepository repository;

	/**
	 * null until init is called.
	 */
	public static synchronized IFactBaseRepository getFactBaseRepository() {
		return repository;
	}

	public static synchronized void init(IFactBaseRepository factBaseRepository) {
		repository = factBaseRepository;
	}
}
