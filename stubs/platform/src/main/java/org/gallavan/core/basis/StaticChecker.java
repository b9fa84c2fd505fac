/*
 * Stand-in for the modelling platform's model layer, written from its callers in this project.
 * Computes the checked view of a component from its file (format: shared PLAN.md). Carrier sets
 * are given sets; constants are typed by the axioms, new variables by the invariants, parameters
 * by the guards, each from the types the formula library infers. A refinement keeps the abstract
 * machine's variables (not concrete when it does not declare them again) and invariants. An
 * element that cannot be checked (unknown name, formula that does not parse or type-check,
 * identifier left without a type) is dropped and reported on standard error.
 */
package org.gallavan.core.basis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gallavan.core.IContextRoot;
import org.gallavan.core.IInvariant;
import org.gallavan.core.IMachineRoot;
import org.gallavan.core.ISCAction;
import org.gallavan.core.ISCAxiom;
import org.gallavan.core.ISCCarrierSet;
import org.gallavan.core.ISCConstant;
import org.gallavan.core.ISCContextRoot;
import org.gallavan.core.ISCEvent;
import org.gallavan.core.ISCExtendsContext;
import org.gallavan.core.ISCGuard;
import org.gallavan.core.ISCInvariant;
import org.gallavan.core.ISCMachineRoot;
import org.gallavan.core.ISCParameter;
import org.gallavan.core.ISCRefinesMachine;
import org.gallavan.core.ISCSeesContext;
import org.gallavan.core.ISCVariable;
import org.gallavan.core.ISCWitness;
import org.gallavan.core.ast.Formula;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Type;
import org.rodinp.core.IInternalElement;
import org.rodinp.core.IInternalElementType;
import org.rodinp.core.IRodinProject;
import org.rodinp.core.RodinDBException;
import org.rodinp.core.basis.InternalElement;
import org.rodinp.core.basis.InternalElementType;
import org.rodinp.core.basis.RodinFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StaticChecker {

	/** Keys of the data kept with checked elements: an identifier's type, an invariant's source. */
	static final String TYPE = "type", SOURCE = "source";
	private static final String INITIALISATION = "INITIALISATION";
	private static final FormulaFactory FF = FormulaFactory.getDefault();

	private final IRodinProject project;
	private final String component;
	private final Document out;

	private StaticChecker(IRodinProject project, String component) throws RodinDBException {
		this.project = project;
		this.component = component;
		try {
			this.out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new RodinDBException(e.getMessage(), e);
		}
	}

	/** The checked view of the component whose checked file is given. */
	public static Document check(RodinFile checked) throws RodinDBException {
		IRodinProject project = checked.getRodinProject();
		RodinFile source = (RodinFile) project.getRodinFile(checked.getBareName() + RodinFile.SOURCE);
		Element written = source.document().getDocumentElement();
		StaticChecker checker = new StaticChecker(project, checked.getBareName());
		if (written.getTagName().equals(tag(IMachineRoot.ELEMENT_TYPE)))
			checker.machine(written, source);
		else if (written.getTagName().equals(tag(IContextRoot.ELEMENT_TYPE)))
			checker.context(written);
		else
			throw new RodinDBException(source + " holds neither a machine nor a context");
		return checker.out;
	}

	private void context(Element written) throws RodinDBException {
		Element root = add(out, ISCContextRoot.ELEMENT_TYPE, component);
		ITypeEnvironment env = FF.makeTypeEnvironment();
		for (Element e : children(written, "extends")) {
			String name = e.getAttribute("context");
			ISCContextRoot abs = context(name, "extends");
			if (abs != null) {
				SCContextRoot.addIdentifiers(abs, env, FF);
				add(root, ISCExtendsContext.ELEMENT_TYPE, name);
			}
		}
		for (Element e : children(written, "set")) {
			String name = e.getAttribute("name");
			if (fresh(name, env, new HashSet<String>(), "carrier set")) {
				Type type = FF.makePowerSetType(FF.makeGivenType(name));
				env.addName(name, type);
				add(root, ISCCarrierSet.ELEMENT_TYPE, name).setUserData(TYPE, type, null);
			}
		}
		Set<String> pending = declare(written, "constant", env);
		List<String> constants = new ArrayList<String>(pending);
		Set<String> labels = new HashSet<String>();
		for (Element e : children(written, "axiom")) {
			if (formula(e, "predicate", "axiom", labels, env, pending))
				labelled(root, ISCAxiom.ELEMENT_TYPE, e, "predicate");
		}
		for (String name : constants)
			identifier(root, ISCConstant.ELEMENT_TYPE, name, env, pending, "constant");
	}

	private void machine(Element written, RodinFile source) throws RodinDBException {
		Element root = add(out, ISCMachineRoot.ELEMENT_TYPE, component);
		ITypeEnvironment env = FF.makeTypeEnvironment();
		ISCMachineRoot abs = null;
		for (Element e : children(written, "refines")) {
			String name = e.getAttribute("machine");
			if (abs != null) {
				problem("refines " + name + " dropped: a machine refines one machine at most");
				continue;
			}
			IInternalElement r = root(name, "refines");
			if (r instanceof ISCMachineRoot) {
				abs = (ISCMachineRoot) r;
				add(root, ISCRefinesMachine.ELEMENT_TYPE, name);
			} else if (r != null) {
				problem("refines " + name + " dropped: it is not a machine");
			}
		}
		for (Element e : children(written, "sees")) {
			String name = e.getAttribute("context");
			ISCContextRoot ctx = context(name, "sees");
			if (ctx != null) {
				SCContextRoot.addIdentifiers(ctx, env, FF);
				add(root, ISCSeesContext.ELEMENT_TYPE, name);
			}
		}
		// Variables: the abstract machine's concrete ones, then the new ones, typed by the invariants.
		List<String> inherited = new ArrayList<String>();
		if (abs != null) {
			for (ISCVariable v : abs.getSCVariables()) {
				FreeIdentifier id = v.getIdentifier(FF);
				if (v.isConcrete() && !env.contains(id.getName())) {
					env.add(id);
					inherited.add(id.getName());
				}
			}
		}
		Set<String> declared = new LinkedHashSet<String>();
		for (Element e : children(written, "variable"))
			declared.add(e.getAttribute("name"));
		Set<String> pending = new LinkedHashSet<String>();
		for (String name : declared) {
			if (!inherited.contains(name) && fresh(name, env, pending, "variable"))
				pending.add(name);
		}
		List<String> added = new ArrayList<String>(pending);
		Set<String> labels = new HashSet<String>();
		if (abs != null) {
			for (ISCInvariant inv : abs.getSCInvariants()) {
				Element a = ((InternalElement) inv).element();
				Element e = labelled(root, ISCInvariant.ELEMENT_TYPE, a, "predicate");
				e.setUserData(SOURCE, a.getUserData(SOURCE), null);
				labels.add(a.getAttribute("label"));
			}
		}
		IInternalElement machine = source.getRoot(IMachineRoot.ELEMENT_TYPE);
		for (Element e : children(written, "invariant")) {
			if (formula(e, "predicate", "invariant", labels, env, pending))
				labelled(root, ISCInvariant.ELEMENT_TYPE, e, "predicate").setUserData(SOURCE,
						machine.getInternalElement(IInvariant.ELEMENT_TYPE, InternalElement.nameOf(e)), null);
		}
		List<String> variables = new ArrayList<String>();
		for (String name : inherited) {
			identifier(root, ISCVariable.ELEMENT_TYPE, name, env, pending, "variable")
					.setAttribute("concrete", String.valueOf(declared.contains(name)));
			variables.add(name);
		}
		for (String name : added) {
			Element e = identifier(root, ISCVariable.ELEMENT_TYPE, name, env, pending, "variable");
			if (e != null) {
				e.setAttribute("concrete", "true");
				variables.add(name);
			}
		}
		Set<String> events = new HashSet<String>();
		for (Element e : children(written, "event")) {
			String label = e.getAttribute("label");
			if (events.add(label))
				event(root, e, label, abs, env, variables);
			else
				problem("event " + label + " dropped: the label is already used");
		}
	}

	private void event(Element root, Element written, String label, ISCMachineRoot abs, ITypeEnvironment env,
			List<String> variables) throws RodinDBException {
		Element event = add(root, ISCEvent.ELEMENT_TYPE, label);
		event.setAttribute("label", label);
		String what = "event " + label + ": ";
		List<String> refined = new ArrayList<String>();
		for (Element e : children(written, "refines"))
			refined.add(e.getAttribute("event"));
		if (refined.isEmpty() && abs != null && label.equals(INITIALISATION))
			refined.add(INITIALISATION);
		List<ISCEvent> abstracts = new ArrayList<ISCEvent>();
		for (String name : refined) {
			ISCEvent a = abs == null ? null : abs.getInternalElement(ISCEvent.ELEMENT_TYPE, name);
			if (a != null && a.exists()) {
				abstracts.add(a);
				add(event, SCRefinesEvent.ELEMENT_TYPE, name);
			} else {
				problem(what + "refines " + name + " dropped: there is no such abstract event");
			}
		}
		ITypeEnvironment eventEnv = env.clone();
		Set<String> pending = declare(written, "parameter", eventEnv);
		List<String> parameters = new ArrayList<String>(pending);
		List<Element> guards = new ArrayList<Element>();
		Set<String> labels = new HashSet<String>();
		for (Element e : children(written, "guard")) {
			if (formula(e, "predicate", what + "guard", labels, eventEnv, pending))
				guards.add(e);
		}
		for (String name : parameters)
			identifier(event, ISCParameter.ELEMENT_TYPE, name, eventEnv, pending, what + "parameter");
		for (Element e : guards)
			labelled(event, ISCGuard.ELEMENT_TYPE, e, "predicate");
		// A witness gives an abstract parameter or the next value x' of an abstract variable.
		ITypeEnvironment witnessEnv = eventEnv.clone();
		for (String name : variables) {
			if (!witnessEnv.contains(name + "'"))
				witnessEnv.addName(name + "'", eventEnv.getType(name));
		}
		for (ISCEvent a : abstracts)
			SCContextRoot.add(a.getSCParameters(), witnessEnv, FF);
		labels.clear();
		for (Element e : children(written, "witness")) {
			if (!witnessEnv.contains(e.getAttribute("label")))
				problem(what + "witness " + e.getAttribute("label") + " dropped: it names no abstract parameter or variable");
			else if (formula(e, "predicate", what + "witness", labels, witnessEnv, new HashSet<String>()))
				labelled(event, ISCWitness.ELEMENT_TYPE, e, "predicate");
		}
		labels.clear();
		for (Element e : children(written, "action")) {
			if (formula(e, "assignment", what + "action", labels, eventEnv, new HashSet<String>()))
				labelled(event, ISCAction.ELEMENT_TYPE, e, "assignment");
		}
	}

	/**
	 * Checks the formula written in the element's attribute: its label is new, it parses, names
	 * only identifiers of env or pending, and type-checks against env. The pending identifiers
	 * whose type it gives go from pending to env.
	 */
	private boolean formula(Element written, String attribute, String kind, Set<String> labels, ITypeEnvironment env,
			Set<String> pending) {
		String label = written.getAttribute("label");
		String what = kind + " " + label;
		if (!labels.add(label)) {
			problem(what + " dropped: the label is already used");
			return false;
		}
		try {
			Formula<?> f = Formulas.parse(FF, written.getAttribute(attribute), attribute.equals("assignment"), what);
			for (FreeIdentifier id : f.getFreeIdentifiers()) {
				if (!env.contains(id.getName()) && !pending.contains(id.getName()))
					throw new RodinDBException(what + ": " + id.getName() + " is not declared");
			}
			ITypeEnvironment inferred = Formulas.typeCheck(f, env, what);
			for (Iterator<String> i = pending.iterator(); i.hasNext();) {
				String name = i.next();
				if (inferred.contains(name)) {
					env.addName(name, inferred.getType(name));
					i.remove();
				}
			}
			return true;
		} catch (RodinDBException e) {
			problem(e.getMessage() + " (dropped)");
			return false;
		}
	}

	/** The names declared by the elements of that tag that are not taken yet. */
	private Set<String> declare(Element written, String tag, ITypeEnvironment env) {
		Set<String> declared = new LinkedHashSet<String>();
		for (Element e : children(written, tag)) {
			String name = e.getAttribute("name");
			if (fresh(name, env, declared, tag))
				declared.add(name);
		}
		return declared;
	}

	private boolean fresh(String name, ITypeEnvironment env, Set<String> declared, String what) {
		if (name.isEmpty())
			problem(what + " without a name dropped");
		else if (env.contains(name) || declared.contains(name))
			problem(what + " " + name + " dropped: the name is already used");
		else
			return true;
		return false;
	}

	/** Adds the checked identifier with the type env gives it, or reports it when it is still pending. */
	private Element identifier(Element parent, IInternalElementType<?> type, String name, ITypeEnvironment env,
			Set<String> pending, String what) {
		if (pending.contains(name)) {
			problem(what + " " + name + " dropped: nothing gives its type");
			return null;
		}
		Element e = add(parent, type, name);
		e.setUserData(TYPE, env.getType(name), null);
		return e;
	}

	private Element labelled(Element parent, IInternalElementType<?> type, Element written, String attribute) {
		Element e = add(parent, type, written.getAttribute("label"));
		e.setAttribute("label", written.getAttribute("label"));
		e.setAttribute(attribute, written.getAttribute(attribute));
		e.setAttribute("theorem", String.valueOf("true".equals(written.getAttribute("theorem"))));
		return e;
	}

	private ISCContextRoot context(String name, String clause) {
		IInternalElement r = root(name, clause);
		if (r != null && !(r instanceof ISCContextRoot)) {
			problem(clause + " " + name + " dropped: it is not a context");
			return null;
		}
		return (ISCContextRoot) r;
	}

	/** The checked root of the component, or null (reported) when there is none. */
	private IInternalElement root(String name, String clause) {
		if (!project.getRodinFile(name + RodinFile.SOURCE).exists()) {
			problem(clause + " " + name + " dropped: there is no such component");
			return null;
		}
		try {
			return project.getRodinFile(name + RodinFile.CHECKED).getRoot();
		} catch (RodinDBException e) {
			problem(clause + " " + name + " dropped: " + e.getMessage());
			return null;
		}
	}

	private Element add(Node parent, IInternalElementType<?> type, String name) {
		Element e = out.createElement(tag(type));
		e.setAttribute("name", name);
		parent.appendChild(e);
		return e;
	}

	private static String tag(IInternalElementType<?> type) {
		return ((InternalElementType<?>) type).getTag();
	}

	private static List<Element> children(Element parent, String tag) {
		return InternalElement.children(parent, tag);
	}

	private void problem(String message) {
		System.err.println("org.rodinp.core: " + component + ": " + message);
	}
}
