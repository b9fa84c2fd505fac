/*
 * Represents an animated context that adds named carrier sets to the constants and type
 * information kept by its superclass. Carrier sets live in an insertion-ordered synchronized map.
 * Name lookups, identifier iteration, the type-environment view and the delta state all consult
 * that map after or alongside the inherited data. When a valuation arrives, createValuationDelta
 * sends each carrier-set entry through createExplicitEnumSet. That method either reads a
 * '{p1,‥,pN}' range or parses a set extension, fixes the set's value and its enumerated constants,
 * and records them against the delta. Every entry not handled that way is passed on to the
 * superclass.
 */
package org.dranolix.core.internal.element.component;

import com.talvavio.predicateB.builder.IIdentTable;
import com.talvavio.predicateB.expression.base.IExpression;
import com.talvavio.predicateB.expression.base.INumber;
import com.talvavio.predicateB.expression.base.ISet;
import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;
import com.talvavio.predicateB.expression.set.concreteSet.EnumeratedBSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dranolix.core.animation.EnumValue;
import org.dranolix.core.animation.IAnimationContext;
import org.dranolix.core.animation.IComponentDeltaState;
import org.dranolix.core.descriptor.IOrigin;
import org.dranolix.core.internal.state.DeltaState;
import org.dranolix.core.result.valuation.IValuationExecutionReasonVisitor;
import org.dranolix.core.result.valuation.ValuationResult;
import org.gallavan.core.ast.ASTProblem;
import org.gallavan.core.ast.Expression;
import org.gallavan.core.ast.FormulaFactory;
import org.gallavan.core.ast.FreeIdentifier;
import org.gallavan.core.ast.IParseResult;
import org.gallavan.core.ast.ITypeEnvironment;
import org.gallavan.core.ast.Identifier;
import org.gallavan.core.ast.LanguageVersion;
import org.gallavan.core.ast.SetExtension;
import org.gallavan.core.ast.Type;

/**
 * Animation context representation
 * 
 */
public class AnimationContext extends AComponent implements IAnimationContext {
	
	/**
	 * Read-only type environment built on demand from the base environment, the environments of
	 * the entries in contexts, and this context's carrier sets; each query reads those maps as
	 * they are at call time, and every mutator or bulk query throws UnsupportedOperationException.
	 */
	private class ContextTypeEnvironment implements ITypeEnvironment {

		/**
		 * Produces a mutable copy: a clone of the base environment, then each context's cloned
		 * environment merged in, then every carrier-set constant added with its set's given type
		 * through fill.
		 */
		@Override
		public ITypeEnvironment clone() {
			ITypeEnvironment result = getBaseTypeEnv().clone();
			for(AnimationContext c:contexts.values()) {
				result.addAll(c.getTypeEnv().clone());
			}
			for(AnimationSet set:sets.values()) { 
				set.fill(result);
			}
			return result;
		}

		@Override
		public void add(FreeIdentifier freeIdent) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addAll(ITypeEnvironment other) {
			throw new UnsupportedOperationException();
		}

		public void addAll(FreeIdentifier[] freeIdents) {
			throw new UnsupportedOperationException();
		}

		public void addGivenSet(String name) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addName(String name, Type type) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Checks the base environment, then carrier-set constants, then each context's
		 * environment; the first source that knows the name answers true.
		 */
		@Override
		public boolean contains(String name) {
			if(getBaseTypeEnv().contains(name)) {
				return true;
			}
			for(AnimationSet set:sets.values()) {
				if(set.contains(name)) {
					return true;
				}
			}
			for(AnimationContext c:contexts.values()) {
				if(c.getTypeEnv().contains(name)) {
					return true;
				}
			}
			return false;
		}

		public boolean containsAll(ITypeEnvironment typenv) {
			throw new UnsupportedOperationException();
		}

		public ITypeEnvironment.IIterator getIterator() {
			throw new UnsupportedOperationException();
		}

		public Set<String> getNames() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the first non-null type from the base environment, then each context in map
		 * order, then the carrier sets, where a declared constant of a set gets that set's given
		 * type; null when no source knows the name.
		 */
		@Override
		public Type getType(String name) {
			Type result = getBaseTypeEnv().getType(name);
			if(result != null) {
				return result;
			}
			for(AnimationContext c:contexts.values()) {
				result = c.getTypeEnv().getType(name);
				if(result != null) {
					return result;
				}
			}
			for(AnimationSet set:sets.values()) { 
				result = set.getType(name);
				if(result != null) {
					return result;
				}
			}
			return null;
		}

		public boolean isEmpty() {
			throw new UnsupportedOperationException();
		}
		
		public FormulaFactory getFormulaFactory() {
			return ff;
		}

	};

	/**
	 * Identifier table handed out by getGlobIdentTable; both lookups delegate to this context's
	 * isAccessible and getAccessible, so they see inherited identifiers plus carrier-set
	 * constants.
	 */
	public class GlobalConstantTable implements IIdentTable<IVariable<?>> {

		public void clear() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean contains(String name) {
			return isAccessible(name);
		}

		@Override
		public IVariable<?> getNamedExpression(String name) {
			return getAccessible(name);
		}
		
	}
	
	/**
	 * Iterable over identifier names that wraps one supplied iterator; each call to iterator()
	 * builds a ContextDataIterator over it, which lists carrier-set names first.
	 */
	public class ContextIdentifer implements Iterable<String> {

		private final Iterator<String> ci; 
		
		private ContextIdentifer(Iterator<String> c) {
			super();
			this.ci = c;
		}

		public Iterator<String> iterator() {
			return new ContextDataIterator(ci);
		}
		
	}
	
	/**
	 * Chains two iterators: carrier-set names in insertion order, then the supplied names; next()
	 * drains the set iterator before touching the other one.
	 */
	public class ContextDataIterator implements Iterator<String> {

		private final Iterator<String> setIterator;
		private final Iterator<String> cstIterator;
		
		private ContextDataIterator(Iterator<String> ci) {
			super();
			// The set iterator is taken when this iterator is created, so it walks the carrier
			// sets registered at that moment.
			this.setIterator = sets.keySet().iterator();
			this.cstIterator = ci;
		}

		public boolean hasNext() {
			if(!setIterator.hasNext() && !cstIterator.hasNext()) {
				return false;
			} else {
				return true;
			}
		}

		public String next() {
			if(setIterator.hasNext()) {
				return setIterator.next();
			} else {
				return cstIterator.next();
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}
	
	/**
	 * Carrier sets keyed by name; LinkedHashMap keeps declaration order, which fixes the order of
	 * lookups, identifier iteration and delta entries, and the synchronized wrapper guards single
	 * calls. Being transient, it is left out of Java serialization.
	 */
	private final transient Map<String,AnimationSet> sets = Collections.synchronizedMap(new LinkedHashMap<String,AnimationSet>());
	
	/**
	 * Shared factory used to parse set expressions and returned by the type-environment view.
	 */
	private static final FormulaFactory ff = FormulaFactory.getDefault();
	
	public AnimationContext(IOrigin origine, String name, ITypeEnvironment env, int minInt, int maxInt) {
		super(origine, name, env, minInt, maxInt);
	}

	@Override
	public IIdentTable<IVariable<?>> getGlobIdentTable() {
		return new GlobalConstantTable();
	}
	
	/**
	 * Registers the carrier set under the given name, replacing any set of that name; a new set
	 * has no declared constants until a valuation fixes them.
	 */
	public void addSet(String name,Identifier identifier) {
		sets.put(name, new AnimationSet(name,identifier));
	}
	
	/**
	 * Resolves a name in three steps: the inherited lookup, then a carrier set of that name (the
	 * set is itself a variable), then the declared constants of each set in insertion order; null
	 * when nothing matches.
	 */
	@Override
	public IVariable<?> getAccessible(String variableName) {
		IVariable<?> result = super.getAccessible(variableName);
		if(result != null) {
			return result;
		}
		result = sets.get(variableName);
		if(result != null) {
			return result;
		}
		for(AnimationSet s:sets.values()) {
			result = s.getAccessible(variableName);
			if(result != null) {
				return result;
			}
		}
		return result;
	}
	
	/**
	 * True when the inherited check or any carrier set's declared constants accept the name.
	 */
	@Override
	public boolean isAccessible(String variableName) {
		if(super.isAccessible(variableName)) {
			return true;
		}
		for(AnimationSet s:sets.values()) {
			if(s.isAccessible(variableName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits the incoming valuation. Entries whose key is a carrier set, and whose value
	 * createExplicitEnumSet manages to apply, are consumed here. Every other entry, including
	 * carrier-set values it rejected, is copied into nv and handed to the superclass. Example:
	 * with carrier set S, {S -> '{e1,‥,e3}', x -> '5'} leaves only x for the superclass.
	 */
	@Override
	public <V extends IValuationExecutionReasonVisitor> void createValuationDelta(ValuationResult<V> result, DeltaState delta, Map<String, String> valuation) {
		Map<String, String> nv = new HashMap<String, String>();
		for(Map.Entry<String, String> e:valuation.entrySet()) {
			String key = e.getKey();
			String expr = valuation.get(key);
			if(sets.containsKey(key)) {
				if(createExplicitEnumSet(result, sets.get(key), expr, delta)) {
					continue;
				}
			}
			nv.put(key, expr);
		}
		super.createValuationDelta(result, delta, nv);
	}

	/**
	 * Matches a range declaration such as '{ e1 , ‥ , e3 }': optional spaces, a letter prefix with
	 * a digit suffix, the ‥ character between commas, and a second prefix-digits pair; groups 1
	 * and 3 are the prefixes, groups 2 and 4 the bounds.
	 */
	public static final Pattern declaratingSet = Pattern.compile("\\s*\\{\\s*([a-zA-Z]+)(\\d+)\\s*,\\s*‥\\s*,\\s*([a-zA-Z]+)(\\d+)\\s*\\}\\s*");
	
	/**
	 * Returns true only when the set's value and constants were fixed. A range text with unequal
	 * prefixes, or an unparsable expression, adds a declaring error and returns false. A parsed
	 * expression that is not a set extension of plain identifiers returns false with no error.
	 */
	private <V extends IValuationExecutionReasonVisitor> boolean createExplicitEnumSet(ValuationResult<V> result, AnimationSet set,String exprSet,DeltaState delta) {
		Matcher m = declaratingSet.matcher(exprSet);
		if(m.matches()) {
			if(processSetUpto(set, delta, m)) {
				return true;
			}
			result.addDeclaringExpressionError(set.getName(), "Second prefix must be " + m.group(1), set.getOrigine(),
					Collections.<ASTProblem>emptyList());
			return false;
		} else {
			// Text that is not a range is parsed by the shared factory at the latest language
			// version.
			IParseResult res = ff.parseExpression(exprSet, LanguageVersion.LATEST, null);
			if(res.hasProblem()) {
				result.addDeclaringExpressionError(set.getName(), "Can't parse set expression", set.getOrigine(), res.getProblems());
				return false;
			}
			Expression e = res.getParsedExpression();
			if(processSetExtension(set, e, delta)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One enumerated constant name: letters followed by digits, so 'e12' gives prefix 'e' and
	 * index 12.
	 */
	private static final Pattern pattern = Pattern.compile("([a-zA-Z]+)(\\d+)");
	
	/**
	 * Builds a range set from the matched text. Example: '{e1,‥,e3}' gives pref 'e', min 1 and max
	 * 3, so the constants are e1, e2 and e3, while containsKey('e4') and containsKey('f2') are
	 * false. Returns false without touching the set when the two prefixes differ. A digit run too
	 * large for an int makes parseInt throw NumberFormatException.
	 */
	private boolean processSetUpto(final AnimationSet set, final DeltaState delta, final Matcher m) {
		final String pref = m.group(1);
		final int min = Integer.parseInt(m.group(2));
		if(!pref.equals(m.group(3))) {
			return false;
		}
		final int max = Integer.parseInt(m.group(4));
		set.setDeclaredConstant(new IDeclaredConstant() {
			// A name belongs to the range when it is the prefix followed by an index from min to
			// max inclusive.
			@Override
			public boolean containsKey(String variableName) {
				Matcher m = pattern.matcher(variableName);
				if(!m.matches()) {
					return false;
				}
				if(!m.group(1).equals(pref)) {
					return false;
				}
				int curr = Integer.parseInt(m.group(2));
				if(curr < min || curr > max) {
					return false;
				} else {
					return true;
				}
			}

			// Builds a fresh variable on each call, valued with an EnumValue that carries the
			// parsed index and the name, so 'e2' gets index 2.
			@Override
			public IVariable<?> get(String variableName) {
				Matcher m = pattern.matcher(variableName);
				if(!m.matches()) {
					return null;
				}
				if(!m.group(1).equals(pref)) {
					return null;
				}
				int curr = Integer.parseInt(m.group(2));
				EnumValue v = new EnumValue(curr, variableName);
				IVariable<INumber> result = new Variable<INumber>(variableName);
				result.setValue(v);
				return result;
			}

			// Lists names in ascending order, pref+min through pref+max; when min exceeds max
			// nothing is listed.
			@Override
			public Iterable<String> keys() {
				return new Iterable<String>() {
					@Override
					public Iterator<String> iterator() {
						return new Iterator<String>() {
							int next = min;
							@Override
							public boolean hasNext() {
								if(next <= max) {
									return true;
								} else {
									return false;
								}
							}

							@Override
							public String next() {
								String result = pref+next;
								next++;
								return result;
							}

							@Override
							public void remove() {
								throw new UnsupportedOperationException();
							}
						};
					}
				};
			}
		});
		// Once the constants are installed, the range expression becomes the set's value and is
		// passed to add with the delta under the set's name.
		IExpression<ISet<INumber>> setExpr = new EnumSet(min,max,pref);
		set.setValue(setExpr);
		add(delta, set.getName(), setExpr);
		return true;
	}

	/**
	 * Accepts only a set extension whose members are all free identifiers, numbering them by
	 * position: '{red, green, blue}' gives red 0, green 1 and blue 2. An identifier already
	 * accessible here is reused, and its enum value is passed to add with the delta; an unknown
	 * one gets a fresh variable. The members become an EnumeratedBSet value, and the collected map
	 * becomes the set's declared constants.
	 */
	private boolean processSetExtension(AnimationSet set,Expression e,DeltaState delta) {
		if(e.getTag() != org.gallavan.core.ast.Formula.SETEXT) {
			return false;
		}
		SetExtension ext = (SetExtension) e;
		Collection<IExpression<INumber>> members = new ArrayList<IExpression<INumber>>(ext.getMembers().length);
		int i=0;
		// Maps each member name to its variable and backs the IDeclaredConstant installed after
		// the loop.
		final HashMap<String, IVariable<INumber>> declaredConstant = new HashMap<String, IVariable<INumber>>();
		for(Expression member:ext.getMembers()) {
			// Any member that is not a free identifier, such as a literal, rejects the whole
			// extension.
			if(member.getTag() != org.gallavan.core.ast.Formula.FREE_IDENT) {
				return false;
			}
			FreeIdentifier ident = (FreeIdentifier) member;
			String identName = ident.getName();
			EnumValue enumValue = new EnumValue(i, identName);
			i++;
			@SuppressWarnings("unchecked")
			IVariable<INumber> v = (IVariable<INumber>) getAccessible(identName);
			if(v == null) {
				v = new Variable<INumber>(identName);
			} else {
				add(delta, v.getName(), enumValue);
			}
			declaredConstant.put(identName, v);
			v.setValue(enumValue);
			members.add(v);
		}
		EnumeratedBSet<INumber> eSet = new EnumeratedBSet<INumber>(members);
		set.setValue(eSet);
		set.setDeclaredConstant(new IDeclaredConstant() {
			
			@Override
			public boolean containsKey(String variableName) {
				return declaredConstant.containsKey(variableName);
			}
			
			@Override
			public IVariable<?> get(String variableName) {
				return declaredConstant.get(variableName);
			}
			
			@Override
			public Iterable<String> keys() {
				return declaredConstant.keySet();
			}
		});
		add(delta, set.getName(), eSet);
		return true;
	}

	public boolean isSet(String carrierName) {
		return sets.containsKey(carrierName);
	}
	
	/**
	 * Returns the map's values view, in declaration order.
	 */
	public Iterable<AnimationSet> getCarrierSets() {
		return sets.values();
	}
	
	/**
	 * Identifier names with carrier-set names first, then the inherited names.
	 */
	@Override
	public Iterable<String> getIdentiferNames() {
		return new ContextIdentifer(super.getIdentiferNames().iterator());
	}

	public AnimationSet getCarrierSet(String name) {
		return sets.get(name);
	}

	/**
	 * Extends the inherited delta with one entry per carrier set: its value when the set reports
	 * closed, otherwise null under its name.
	 */
	@Override
	public IComponentDeltaState getDeltat() {
		IComponentDeltaState result = super.getDeltat();
		for(AnimationSet s:this.sets.values()) {
			if(s.isClosed()) {
				result.add(s.getName(), s.getValue());
			} else {
				result.add(s.getName(), null);
			}
		}
		return result;
	}

	/**
	 * Returns a new view on each call rather than a stored environment; call clone() on it to get
	 * a standalone, mutable copy.
	 */
	@Override
	public ITypeEnvironment getTypeEnv() {
		return new ContextTypeEnvironment();
	}
	
}
