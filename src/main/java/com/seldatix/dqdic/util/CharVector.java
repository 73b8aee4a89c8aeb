package com.seldatix.dqdic.util;

/**
 * A run of chars inside a shared array: vector[start] to vector[start + length - 1].
 */
public class CharVector
{
	public char[] vector = null;
	
	public int start = 0;
	
	public int length = 0;
	
	public CharVector(){ }
}
