/*
 * Builds a tree of expression gauges from XML configuration: each entry's value element supplies
 * an expression that is evaluated against a fact base, and each <entry> element found in the
 * configuration becomes a child gauge built the same way. The gauges hold only configuration;
 * evaluation happens on each gaugeValue call, with any failure from Eval wrapped in
 * MetricsException.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.config.EntryElement;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IExpressionValueGauge;
import com.cydevia.maven.qcentre.gauges.IExpressionValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.expressions.Eval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

public class ExpressionGaugeCreator implements IExpressionValueGaugeCreator {

	public ExpressionGaugeCreator() {
	}
	
	public String getCategory() {
		return "WorkItems";
	}
	
	public String getValueType() {
		return "expression";
	}
	
	public IExpressionValueGauge createGauge(Element cfgEl) throws MetricsException {
		
		EntryElement entryElement = EntryElement.parse(cfgEl);
		String key = entryElement.getKey();
		String label = entryElement.getLabel();
		String description = entryElement.getDescription();
		
		Element valueEl = entryElement.getValueElement();
		
		// The expression text is stored as written; no rewriting of ${...} references happens in
		// this creator.
		Element expressionEl = DOMHelper.getContainedElement(valueEl, "expression");
		String expression = DOMHelper.getContainedText(expressionEl);
		
		AggregatedValueGauge gauge = new AggregatedValueGauge(key, label, description, expression);
		
		List<Element> entryEls = DOMHelper.getContainedElements(cfgEl, "entry");
		
		for (Element entryEl : entryEls) {
			
			// Each child is built by a fresh creator through the same method, so nesting in the
			// XML becomes depth in the gauge tree, and children are appended in list order.
			IExpressionValueGauge childValueGauge = new ExpressionGaugeCreator().createGauge(entryEl);
			gauge.getChildren().add(childValueGauge);
		}
		
		return gauge;
	}
	
	private class AggregatedValueGauge implements IExpressionValueGauge {
		
		private String key;
		private String label;
		private String description;
		private String expression;
		
		private Collection<IExpressionValueGauge> children = new ArrayList<IExpressionValueGauge>();
		
		private AggregatedValueGauge(String key, String label, String description, String expression) {
			this.key = key;
			this.label = label;
			this.description = description;
			
			// default description: the expression without the ${...} markers
			if(description == null) {
				// Both "${" and every "}" are removed, so "${open} + ${closed}" becomes "open +
				// closed".
				this.description = expression.replaceAll("(\\$\\{)|(\\})", "");
			}
			
			this.expression = expression;
		}
		
		public String getCategory() {
			return ExpressionGaugeCreator.this.getCategory();
		}
		
		public String getKey() {
			return key;
		}
		
		/**
		 * Evaluated afresh on each call; the result is whatever object Eval returns.
		 */
		public Object gaugeValue(IFactBase base) throws MetricsException {
			
			try {
				return Eval.eval(base, expression);
			} catch (Exception e) {
				throw new MetricsException(e);
			}
		}
		
		/**
		 * Returns new metadata on each call from the stored label and description.
		 */
		public IValueMetaData getValueMetaData() {
			return new ValueMetaData(label, description);
		}
		
		/**
		 * The live list is returned, which createGauge relies on to add child gauges after
		 * construction.
		 */
		public Collection<IExpressionValueGauge> getChildren() {
			return children;
		}
		
	}
}
