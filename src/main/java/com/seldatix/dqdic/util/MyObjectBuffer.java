package com.seldatix.dqdic.util;

public class MyObjectBuffer
{
	private Object[] buf = null;
	
	private int cur = 0;
	
	public MyObjectBuffer(int size){ buf = new Object[size]; }
	
	public void append(Object o){
		// Full buffer doubles capacity before storing.
		if( cur == buf.length ) increaseSize();
		buf[cur++] = o;
	}
	
	public Object getAt(int i){ return buf[i]; }
	
	public void setAt(int i, Object o) { buf[i] = o; }
	
	private void increaseSize(){
		// an empty buffer must still grow to hold at least one element
		Object[] temp = new Object[Math.max(1, buf.length * 2)];
		System.arraycopy(buf, 0, temp, 0, buf.length);
		buf = temp;
	}
}
