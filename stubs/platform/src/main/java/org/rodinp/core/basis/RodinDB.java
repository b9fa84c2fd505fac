/*
 * Stand-in for the modelling platform's database, written from its callers in this project.
 * The database keeps the files it has read (and those made and not yet saved) as DOM documents,
 * and the checked views it has computed, until a component is re-read.
 */
package org.rodinp.core.basis;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gallavan.core.basis.StaticChecker;
import org.rodinp.core.ElementChangedEvent;
import org.rodinp.core.IElementChangedListener;
import org.rodinp.core.IElementType;
import org.rodinp.core.IRodinDB;
import org.rodinp.core.IRodinElementDelta;
import org.rodinp.core.IRodinFile;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinDBException;
import org.w3c.dom.Document;

public final class RodinDB extends RodinElement implements IRodinDB {

	public static final String PLUGIN_ID = "org.rodinp.core";
	/** Projects not opened from a folder are folders of this one (system property org.rodinp.core.location). */
	public static final String LOCATION_PROPERTY = "org.rodinp.core.location";

	private static final RodinDB DB = new RodinDB();

	private final Map<String, File> folders = new HashMap<String, File>();
	private final Map<RodinFile, Document> documents = new HashMap<RodinFile, Document>();
	private final Set<RodinFile> checking = new HashSet<RodinFile>();
	private final CopyOnWriteArrayList<IElementChangedListener> listeners = new CopyOnWriteArrayList<IElementChangedListener>();

	private RodinDB() {
		super("", null);
	}

	public static RodinDB getDefault() {
		return DB;
	}

	@Override
	public IElementType<IRodinDB> getElementType() {
		return ELEMENT_TYPE;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public IRodinProject getRodinProject(String name) {
		return new RodinProject(name, this);
	}

	public synchronized IRodinProject openProject(File folder) {
		String name = folder.getAbsoluteFile().toPath().normalize().getFileName().toString();
		folders.put(name, folder);
		return getRodinProject(name);
	}

	/**
	 * Project folders come from openProject or from the location property here, not from an
	 * Eclipse workspace as in the platform.
	 */
	synchronized File folder(String project) {
		File folder = folders.get(project);
		return folder != null ? folder : new File(System.getProperty(LOCATION_PROPERTY, "."), project);
	}

	synchronized boolean holds(RodinFile file) {
		return documents.containsKey(file);
	}

	/** The file's content, read or (for a checked file) computed once. */
	synchronized Document document(RodinFile file) throws RodinDBException {
		Document doc = documents.get(file);
		if (doc != null)
			return doc;
		if (file.isChecked()) {
			if (!checking.add(file))
				throw new RodinDBException(file.getBareName() + " depends on itself");
			try {
				doc = StaticChecker.check(file);
			} finally {
				checking.remove(file);
			}
		} else {
			File location = file.getLocation();
			if (!location.isFile())
				throw new RodinDBException(location + " does not exist");
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(location);
			} catch (Exception e) {
				throw new RodinDBException("cannot read " + location + ": " + e.getMessage(), e);
			}
		}
		documents.put(file, doc);
		return doc;
	}

	synchronized Document create(RodinFile file, String rootTag) throws RodinDBException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootTag));
			documents.put(file, doc);
			return doc;
		} catch (ParserConfigurationException e) {
			throw new RodinDBException(e.getMessage(), e);
		}
	}

	synchronized void save(RodinFile file) throws RodinDBException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(document(file)), new StreamResult(file.getLocation()));
		} catch (TransformerException e) {
			throw new RodinDBException("cannot write " + file.getLocation() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Listeners hear only what this method reports, one content change on the checked root,
	 * whereas the platform sends deltas by itself whenever files change.
	 */
	public void reload(IRodinProject project, String component) throws RodinDBException {
		RodinElementDelta file;
		synchronized (this) {
			documents.remove(project.getRodinFile(component + RodinFile.SOURCE));
			documents.keySet().removeIf(f -> f.isChecked() && f.getParent().equals(project));
			IRodinFile checked = project.getRodinFile(component + RodinFile.CHECKED);
			file = new RodinElementDelta(checked, 0,
					new RodinElementDelta(checked.getRoot(), IRodinElementDelta.F_CONTENT));
		}
		ElementChangedEvent event = new ElementChangedEvent(new RodinElementDelta(this, 0,
				new RodinElementDelta(project, 0, file)));
		for (IElementChangedListener l : listeners)
			l.elementChanged(event);
	}

	public void addListener(IElementChangedListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(IElementChangedListener listener) {
		listeners.remove(listener);
	}
}
