// Stand-in for the fact-base library (not served by any registry): what computes a fact base.
package com.cydevia.qcentre.factbase.assemble;

import com.cydevia.qcentre.factbase.IFactBase;

public interface IFactBaseAssembler {

	IFactBase assemble(String id, String artifactId, String tag);
}
