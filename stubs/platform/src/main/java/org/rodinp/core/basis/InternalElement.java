/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * An element stored in a file: an XML element whose tag is its type's tag, found below its
 * parent's element by its name. A child's name is its "name" attribute when it has one,
 * otherwise the tag's last segment followed by its rank among the children of that tag.
 * Subclasses (the stand-in's element classes and the plug-ins' ones) have a public constructor
 * (String name, IRodinElement parent) and give their type.
 */
package org.rodinp.core.basis;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinElement;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.RodinDBException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class InternalElement extends RodinElement implements IInternalElement {

	protected InternalElement(String name, IRodinElement parent) {
		super(name, parent);
	}

	@Override
	public IRodinFile getRodinFile() {
		return getAncestor(IRodinFile.ELEMENT_TYPE);
	}

	private String tag() {
		return ((InternalElementType<?>) getElementType()).getTag();
	}

	/** The element's XML element (the stand-in's own access to stored content). */
	public Element element() throws RodinDBException {
		IRodinElement parent = getParent();
		Element found;
		if (parent instanceof RodinFile) {
			found = ((RodinFile) parent).document().getDocumentElement();
			if (!found.getTagName().equals(tag()))
				found = null;
		} else {
			found = child(((InternalElement) parent).element(), tag(), getElementName());
		}
		if (found == null)
			throw new RodinDBException(this + " does not exist");
		return found;
	}

	@Override
	public boolean exists() {
		try {
			element();
			return true;
		} catch (RodinDBException e) {
			return false;
		}
	}

	/** The XML elements of that tag directly below parent, in order. */
	public static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				result.add((Element) n);
		}
		return result;
	}

	/** The name of the element that the XML element stores. */
	public static String nameOf(Element element) {
		if (element.hasAttribute("name"))
			return element.getAttribute("name");
		String tag = element.getTagName();
		int rank = 0;
		for (Node n = element.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				rank++;
		}
		return tag.substring(tag.lastIndexOf('.') + 1) + rank;
	}

	private static Element child(Element parent, String tag, String name) {
		for (Element e : children(parent, tag)) {
			if (nameOf(e).equals(name))
				return e;
		}
		return null;
	}

	@Override
	public <T extends IInternalElement> T[] getChildrenOfType(IInternalElementType<T> type) throws RodinDBException {
		InternalElementType<T> t = (InternalElementType<T>) type;
		List<T> result = new ArrayList<T>();
		for (Element e : children(element(), t.getTag())) {
			T child = t.create(nameOf(e), this);
			if (child != null)
				result.add(child);
		}
		return result.toArray(t.newArray(result.size()));
	}

	@Override
	public <T extends IInternalElement> T getInternalElement(IInternalElementType<T> type, String name) {
		return ((InternalElementType<T>) type).create(name, this);
	}

	@Override
	public <T extends IInternalElement> T createChild(IInternalElementType<T> type, IInternalElement nextSibling,
			IProgressMonitor monitor) throws RodinDBException {
		InternalElementType<T> t = (InternalElementType<T>) type;
		Element parent = element();
		Element e = parent.getOwnerDocument().createElement(t.getTag());
		parent.insertBefore(e, nextSibling == null ? null : ((InternalElement) nextSibling).element());
		T child = t.create(nameOf(e), this);
		if (child == null) {
			parent.removeChild(e);
			throw new RodinDBException("no class is declared for the element type " + t.getId());
		}
		return child;
	}

	@Override
	public String getAttributeValue(String name) throws RodinDBException {
		Element e = element();
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	@Override
	public boolean hasAttribute(String name) throws RodinDBException {
		return element().hasAttribute(name);
	}

	@Override
	public void setAttributeValue(String name, String value, IProgressMonitor monitor) throws RodinDBException {
		element().setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name, IProgressMonitor monitor) throws RodinDBException {
		element().removeAttribute(name);
	}
}
