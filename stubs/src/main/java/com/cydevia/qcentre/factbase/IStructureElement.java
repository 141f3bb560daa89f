// Stand-in for the fact-base library (not served by any registry): a grouping element (root, entity, ...).
package com.cydevia.qcentre.factbase;

public interface IStructureElement extends IBaseElement {
}
