package com.talvavio.predicateB.builder;

import com.talvavio.predicateB.expression.basic.IVariable;
import com.talvavio.predicateB.expression.basic.Variable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.gallavan.core.ast.Expression;

/**
 * Table des identificateurs locaux à une expression B
 * 
 * Indices de déclaration de variables : il faut compter les identificateurs de droite à gauche pour retrouver le BoundIdentifierDecl
 * associé à un index.
 * 
 * 
 */
public class LocalIdentTable implements IIdentTable<IVariable<?>>
{
    private final Hashtable<String, IVariable<?>> tableLocalVariables;
    private final Vector<IVariable<?>> listVariables;
    private LocalIdentTable pushedTable;
    private final Vector<String> localVariableDeterminee;
    private final HashSet<String> variableReferencee;

    /**
     * Constructeur par défaut
     */
    public LocalIdentTable()
    {
	tableLocalVariables = new Hashtable<String, IVariable<?>>();
	listVariables = new Vector<IVariable<?>>();
	pushedTable = null;
	localVariableDeterminee = new Vector<String>();
	variableReferencee = new HashSet<String>();
    }

    @Override
    public IVariable<?> getNamedExpression(String name)
    {
	IVariable<?> result = null;
	if (pushedTable != null)
	    result = pushedTable.getNamedExpression(name);
	if (result == null)
	{
	    result = tableLocalVariables.get(name);
	    if (result != null && pushedTable != null)
		pushedTable.addReference(name);
	}
	return result;
    }

    public void pushTable(final LocalIdentTable table)
    {
	if (pushedTable == null)
	    pushedTable = table;
	else
	    pushedTable.pushTable(table);
    }

    public IIdentTable< ? > popTable()
    {
	IIdentTable< ? > result = null;
	if (pushedTable != null)
	    result = pushedTable.popTable();
	if (result == null && pushedTable != null)
	{
	    result = pushedTable;
	    pushedTable = null;
	}
	return result;
    }

    public LocalIdentTable peekTable()
    {
	LocalIdentTable result = null;
	if (pushedTable != null)
	    result = pushedTable.peekTable();
	if (result == null && pushedTable != null)
	    result = pushedTable;
	return result;
    }

    /**
     * Accès à une variable à partir de son nom ( hors expression B )
     * 
     * @param name
     *            Nom de la variable
     * @return Variable liée au nom
     */
    public IVariable<?> getVariable(String name)
    {
	return tableLocalVariables.get(name);
    }

    /**
     * Accès à une variable à partir de son index ( dans une expression B )
     * 
     * @param boundIndex
     *            Index de la variable ( issu d'un BoundIdentifierDecl )
     * @return variable liée à cet index
     */
    public IVariable<?> getVariable(int boundIndex)
    {
	BoundIndex index = new BoundIndex();
	index.value = boundIndex;
	return getBoundIdentifierDecl(index);
    }

    private IVariable<?> getBoundIdentifierDecl(BoundIndex index)
    {
	IVariable<?> result = null;
	if (pushedTable != null)
	{// je commence par la
	    // table la plus
	    // haute
	    result = pushedTable.getBoundIdentifierDecl(index);
	}
	if (result == null)
	{
	    if (index.value >= 0 && index.value < listVariables.size())
	    {
		result = listVariables.get(listVariables.size() - index.value - 1);
		assert (result != null);
		if (pushedTable != null)
		    pushedTable.addReference(result.getName());
	    }else
	    {
		index.value -= listVariables.size();

	    }
	}
	return result;
    }

    public Vector<IVariable> getBoundVariables()
    {
	@SuppressWarnings("unchecked")
	Vector<IVariable> clone = (Vector<IVariable>)listVariables.clone();
	return clone;
    }

    @Override
    public void clear()
    {
	listVariables.clear();
	tableLocalVariables.clear();
	localVariableDeterminee.clear();
	variableReferencee.clear();
	if (pushedTable != null)
	{
	    pushedTable.clear();
	    pushedTable = null;
	}
    }

    public void createLocalVariable(final String name, Expression identifier)
    {
	assert (name != null);
	final IVariable<?> v = new Variable<>(name, identifier);
	listVariables.add(v);
	assert (!tableLocalVariables.containsKey(name));
	tableLocalVariables.put(name, v);
    }

    public void determinee(IVariable<?> variable)
    {
	assert (variable != null);
	if (tableLocalVariables.containsKey(variable.getName()))
	{
	    localVariableDeterminee.add(variable.getName());
	}else
	{
	    if (pushedTable != null)
		pushedTable.determinee(variable);
	}
    }

    /**
     * Permet de savoir si une variable est determinee
     */
    public boolean isDeterminee(IVariable<?> v)
    {
	assert (v != null);
	boolean result = false;
	if (tableLocalVariables.containsKey(v.getName()))
	{
	    result = localVariableDeterminee.contains(v.getName());
	}else
	{
	    if (pushedTable != null)
		result = pushedTable.isDeterminee(v);
	    else
		assert (false);
	}
	return result;
    }

    /**
     * Met une variable référencée dans la liste des références
     * 
     * @param name
     *            Nom de la variable
     */
    public void addReference(String name)
    {
	if (pushedTable != null)
	    pushedTable.addReference(name);
	variableReferencee.add(name);
    }

    public HashSet<String> getVariableReferencee()
    {
	return (variableReferencee);
    }

    private class BoundIndex
    {
	int value;
    }

    @Override
    public boolean contains(String name)
    {
	return tableLocalVariables.containsKey(name);
    }

    public Collection<IVariable<?>> getValues()
    {
	return tableLocalVariables.values();
    }
}
