/*
 * Collects strings in a growable array: append writes the next slot and doubles the array when
 * full, while clear only resets the count, so later appends overwrite the old slots.
 */
package com.seldatix.dqdic.util;

public class MyStringBuffer
{
	private final int defaultSize = 5;
	
	private String[] buf = null;
	
	private int cur = 0;
	
	public MyStringBuffer(){assign(defaultSize); }
	public MyStringBuffer(int size){ assign(size); }

	private void assign(int size){ buf = new String[size]; }
	
	public int getSize(){ return cur; }
	public int size() { return cur; }
	
	public void append(String s){
		if( cur == buf.length ) increaseSize();
		buf[cur++] = s;
	}
	
	public void append(String[] strs){
		int j = strs.length;
		for(int i=0; i<j; i++){
			append( strs[i] );
		}
	}
	
	public int getCapacity(){ return buf.length; }
	
	/**
	 * Indexes the backing array directly, so i is bounded by capacity rather than by size.
	 */
	public String getAt(int i){ return buf[i]; }
	
	public void setAt(int i, String s) { buf[i] = s; }
	
	public String[] toArray(){
	
		// An empty buffer yields null rather than an empty array.
		if( cur == 0 ) return null;
		
		String[] array = new String[cur];
		for(int i=0; i<cur; i++){
			array[i] = buf[i];
		}
		return array;
	}
	
	public void clear(){ cur = 0; }
	
	private void increaseSize(){
		// an empty buffer must still grow to hold at least one element
		String[] temp = new String[Math.max(1, buf.length * 2)];
		for(int i=0; i<buf.length; i++){
			temp[i] = buf[i];
		}
		buf = temp;
	}

}
