// Stand-in for ksoap2's SoapObject: a named element with its child properties in document order (and the attribute names it arrived with).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();
	/**
	 * Only attribute names are kept, not their values, unlike ksoap2's attribute support.
	 */
	final List<String> attributes = new ArrayList<String>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public Object getProperty(String name) {
		int i = names.indexOf(name);
		if (i < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(i);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public boolean hasAttribute(String name) {
		return attributes.contains(name);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
