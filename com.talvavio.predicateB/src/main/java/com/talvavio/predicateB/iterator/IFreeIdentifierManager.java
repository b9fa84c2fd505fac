package com.talvavio.predicateB.iterator;

import com.talvavio.predicateB.serialization.IPredicateBSerializable;

public interface IFreeIdentifierManager extends IPredicateBSerializable {
    /** permet de liberer les variables existentielles d'un précédant match, ex: [#x,y#] */
    void makeFree();

    /** Permet de determiner si la partie liée de l'affectation est déterminée, ex : x := 0 est déterminée, x :| x>0 ne l'est pas alors que [#x,y#] x = exteriorFunction(y) l'est aussi */
    boolean isDeterminee();

    boolean isEmpty();

    /** Noms des variables affectee qui sont libres */
    String[] getFreeVariable();
}
