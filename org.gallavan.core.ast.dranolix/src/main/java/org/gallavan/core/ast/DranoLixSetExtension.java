/*
 * A set extension whose members are free identifiers sharing one prefix, with consecutive indices
 * from min to max. It keeps the prefix and both bounds next to the member array that it passes to
 * SetExtension.
 */
package org.gallavan.core.ast;

public  class DranoLixSetExtension extends SetExtension implements IDranoLixSetExtension {

	private final String pref;
	private final int min;
	private final int max;
	
	/**
	 * @param pref the common prefix of the members
	 * @param min the lowest member index
	 * @param max the highest member index
	 * @param location
	 * @param factory
	 * @param expressions the members of the set
	 */
	public DranoLixSetExtension(String pref, int min, int max, SourceLocation location, FormulaFactory factory,
			FreeIdentifier[] expressions) {
		super(expressions, location, factory);
		this.pref = pref;
		this.min = min;
		this.max = max;
	}

	@Override
	public FreeIdentifier[] getMembers() {
		return (FreeIdentifier[]) super.getMembers();
	}

}
