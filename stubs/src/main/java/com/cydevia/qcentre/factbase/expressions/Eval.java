// Stand-in for the fact-base library (not served by any registry): evaluates expressions over fact bases.
package com.cydevia.qcentre.factbase.expressions;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ognl.AbstractMemberAccess;
import ognl.DefaultClassResolver;
import ognl.ObjectPropertyAccessor;
import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;
import ognl.OgnlRuntime;

/**
 * OGNL expressions, e.g. "@Math@sum(find('entity/NOF').{#this.value})" or "${open} / ${all}".
 * "@Math@" names {@link MathFunctions}. "${id}" stands for the value of the element of that id when
 * the root is a fact base or an element, else for "getValue('id').value". Numbers that "${id}"
 * gives, and objects with a getNumberValue() read as properties, count as doubles, so that
 * division keeps its fraction; a missing value counts as 0, as in OGNL.
 */
public class Eval {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private static final AbstractMemberAccess PUBLIC_MEMBERS = new AbstractMemberAccess() {
		public boolean isAccessible(OgnlContext context, Object target, Member member, String propertyName) {
			return Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers());
		}
	};

	private static final DefaultClassResolver CLASSES = new DefaultClassResolver() {
		public <T> Class<T> classForName(String className, OgnlContext context) throws ClassNotFoundException {
			return "Math".equals(className) ? (Class<T>) MathFunctions.class : super.classForName(className, context);
		}
	};

	static {
		OgnlRuntime.setPropertyAccessor(Object.class, new ObjectPropertyAccessor() {
			public Object getProperty(OgnlContext context, Object target, Object name) throws OgnlException {
				return toNumber(super.getProperty(context, target, name), false);
			}
		});
	}

	public static Object eval(Object root, String expression) throws OgnlException {
		OgnlContext context = Ognl.createDefaultContext(root, PUBLIC_MEMBERS, CLASSES, null);
		IFactBase factBase = root instanceof IFactBase ? (IFactBase) root
				: root instanceof IBaseElement ? ((IBaseElement) root).getFactBase() : null;
		StringBuffer parsed = new StringBuffer();
		Matcher matcher = PLACEHOLDER.matcher(expression);
		for (int i = 0; matcher.find(); i++) {
			String id = matcher.group(1);
			if (factBase == null) {
				matcher.appendReplacement(parsed, Matcher.quoteReplacement("getValue('" + id + "').value"));
			} else {
				IBaseElement element = factBase.findElement(id);
				context.put("v" + i, toNumber(element instanceof IValueFactElement ? ((IValueFactElement) element).getValue() : null, true));
				matcher.appendReplacement(parsed, "#v" + i);
			}
		}
		matcher.appendTail(parsed);
		return Ognl.getValue(Ognl.parseExpression(parsed.toString()), context, root);
	}

	/**
	 * The double of an object with a public getNumberValue(), or of a Number when numbers is set;
	 * anything else as it is.
	 */
	static Object toNumber(Object value, boolean numbers) {
		if (value instanceof Number) {
			return numbers ? Double.valueOf(((Number) value).doubleValue()) : value;
		}
		if (value != null) {
			try {
				Method method = value.getClass().getMethod("getNumberValue");
				if (Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
					return Double.valueOf(((Number) method.invoke(value)).doubleValue());
				}
			} catch (NoSuchMethodException e) {
				// not a number value
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot read the number of " + value, e);
			}
		}
		return value;
	}

	/**
	 * What "@Math@" calls. It takes a collection, an array or one value; missing values are
	 * skipped and the others read as doubles.
	 */
	public static class MathFunctions {

		private static double[] doubles(Object values) {
			Collection<?> all = values instanceof Collection ? (Collection<?>) values
					: values instanceof Object[] ? Arrays.asList((Object[]) values) : Collections.singletonList(values);
			double[] result = new double[all.size()];
			int n = 0;
			for (Object value : all) {
				Object number = toNumber(value, true);
				if (number != null) {
					result[n++] = number instanceof Number ? ((Number) number).doubleValue() : Double.parseDouble(number.toString());
				}
			}
			return Arrays.copyOf(result, n);
		}

		public static Number sum(Object values) {
			double sum = 0;
			for (double value : doubles(values)) {
				sum += value;
			}
			return Double.valueOf(sum);
		}
	}
}
