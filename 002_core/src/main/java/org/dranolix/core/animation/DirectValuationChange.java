package org.dranolix.core.animation;

public class DirectValuationChange implements IChangeStateDescriptor{

}
