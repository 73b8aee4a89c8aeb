/*
 * Compiles text lines of the form key;value;value into a dictionary that maps each upper-cased key
 * to a list of values, and looks up values by key or keys by value. compile reads the source three
 * times: once to size storage, once to collect the distinct values (a value's part from a '|' on
 * is dropped), and once to hand each parsed Entry to the subclass's addDic, which can call
 * setValues to place the values. Keys live in the inherited hash table. Each distinct value is
 * stored once in valueData, and values[link] lists the positions a key points to. The built tables
 * are then written to the target file.
 */
package com.seldatix.dqdic.dic;

import com.seldatix.dqdic.util.ByteUtil;
import com.seldatix.dqdic.util.CharVector;
import com.seldatix.dqdic.util.CharacterUtil;
import com.seldatix.dqdic.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class DQBiDic extends DQHashDic {

	/**
	 * Distinct values packed end to end, each as one char holding its length followed by its
	 * chars; for example "AB" then "C" is stored as a length char of 2, 'A', 'B', a length char of
	 * 1, 'C'.
	 */
	protected char[] valueData;

	/**
	 * Per key link, the positions in valueData of the length chars of that key's values.
	 */
	protected int[][] values;

	/**
	 * Next free slot in valueData, and so also the number of chars in use; serialize writes
	 * exactly this many.
	 */
	protected int valuesIndex = 0;

	protected int curValuePos = 0;

	/**
	 * During compile, maps a value string to its MapItem, or to null after loadValues until
	 * setValues first stores it; loadData clears it at the end.
	 */
	protected Map valueMap;
	
	/**
	 * Sizes from the first pass; init reads approxSize, so this must be set before init runs.
	 */
	protected ApproxData approxData;
	
	/**
	 * One Entry reused for every line in loadData, so its fields are overwritten by the next line.
	 */
	protected Entry ent;
	
	protected int[][] id;
	
	/**
	 * Next id given by setValues to a newly stored value; ids start at 0 and follow first
	 * appearance.
	 */
	private int currentId = 0;

	/**
	 * One source line, split at its first ';' into an upper-cased key and the upper-cased rest.
	 */
	public class Entry {

		protected String line = null;

		protected String key = null;

		protected String values = null;

		/**
		 * Clears first, so a null line leaves no fields from the previous line; key and values are
		 * both null when the line has no ';' or starts with one.
		 */
		public void init(String line) {
			clear();
			if (line == null)
				return;

			this.line = line;
			this.key = DQBiDic.getKey(line, ';');
			this.values = DQBiDic.getValues(line, ';');
		}

		protected void clear() {
			line = null;
			key = null;
			values = null;
		}

		protected String getKey() {
			return key;
		}

		protected String getValues() {
			return values;
		}

		public String toString() {
			return line;
		}
	}

	/**
	 * Upper bounds gathered by getApproxSize: approxNum becomes the bucket count and link
	 * capacity, and approxSize becomes the valueData length.
	 */
	private class ApproxData {
		int approxNum = 0;

		int approxSize = 0;

		private int getApproxNum() {
			return approxNum;
		}

		private int getApproxSize() {
			return approxSize;
		}
	}
	
	/**
	 * A value slice with its id, index and frequency; toString needs value set and prints the
	 * word, the id and freq separated by spaces.
	 */
	public static class DicValueEntry {
		public CharVector value;
		public int id;
		public int index;
		public float freq;
		
		public DicValueEntry() {
			
		}
		
		public DicValueEntry(CharVector value, int id, int index, float freq) {
			this.value = value;
			this.id = id;
			this.index = index;
			this.freq = freq;
		}
		
		public String toString() {
			String word = new String(value.vector, value.start, value.length);				
			return new StringBuffer(word).append(" ").append(id).append(" ").append(freq).toString();
		}
	}

	/**
	 * Where a stored value lives: its id and the position of its length char in valueData.
	 */
	private class MapItem {
		private int id;

		private int position;

		private MapItem() {
		}

		private MapItem(int id, int pos) {
			this.id = id;
			this.position = pos;
		}
	}
	
	/**
	 * Must run after approxData is set, as compile does, since valueData is sized from it; values
	 * gets one row slot per link of the inherited table.
	 */
	protected void init(int bucketSize) {
		super.init(bucketSize);
		this.valueMap = new HashMap();
		this.values = new int[capacity][];
		this.valueData = new char[this.approxData.getApproxSize()];
		this.ent = new Entry();
	}

	/**
	 * Runs the steps in a fixed order: estimate, size, collect distinct values, load entries,
	 * write. A missing file or an I/O error is printed and ends the job before the finish message.
	 */
	public void compile(String sourceFile, String targetFile) {
		try {

			System.out.println("[DQBiDic] compile job started.");
			System.out.println("[DQBiDic] approximating needed space...");
			this.approxData = getApproxSize(sourceFile);

			System.out.println("[DQBiDic] initializing dictionary space...");
			System.out.println(new StringBuffer("compile bucksize = ").append(
					this.approxData.getApproxNum()).toString());

			init(this.approxData.getApproxNum());
			
			System.out.println("[DQBiDic] building value map...");
			loadValues(sourceFile, this.valueMap);

			System.out.println("[DQBiDic] loading entries into dictionary...");
			loadData(sourceFile, this.valueMap);

			System.out.println("[DQBiDic] writing entries into DCD file...");
			makeDCD(targetFile);

		} catch (FileNotFoundException e) {
			System.err.println("[DQBiDic] needed file is not found.");
			return;
		} catch (IOException e) {
			System.err
					.println("[DQBiDic] I/O error has occurred while compiling.");
			return;
		}

		System.out.println(new StringBuffer("[DQBiDic] job finished, ").append(
				targetFile).append(" file is made.").toString());
	}

	/**
	 * 중복된 value를 처리하기 전의 보수적인 가장 큰 capacity를 추정한다.
	 */
	private ApproxData getApproxSize(String inputFile)
			throws FileNotFoundException, IOException {

		BufferedReader br = FileUtil.getFileReader(inputFile);
		String line;
		ApproxData data = new ApproxData();

		while ((line = br.readLine()) != null) {

			String values = DQBiDic.getValues(line, ';');
			// A blank line or one with no key before a delimiter holds no entry and is skipped, in
			// all three passes.
			if (values == null)
				continue;
			
			StringTokenizer st = new StringTokenizer(values, ";");

			// Per line this adds one more than the value count, and one more than the values'
			// length, since each stored value takes its chars plus a length char. For example,
			// "K;A;B" adds 3 to approxNum and 4 ("A;B" plus one) to approxSize.
			data.approxNum += st.countTokens() + 1;
			data.approxSize += values.length() + 1;
		}
		br.close();
		return data;
	}

	/**
	 * value 를 중복을 제거한다.
	 */
	private void loadValues(String sourceFile, Map map)
			throws FileNotFoundException, IOException {

		BufferedReader br = FileUtil.getFileReader(sourceFile);
		String line = null;

		while ((line = br.readLine()) != null) {

			String values = DQBiDic.getValues(line, ';');
			if (values == null)
				continue;
			values = values.trim();
			StringTokenizer st = new StringTokenizer(values, ";");

			while (st.hasMoreTokens()) {
				// Only the part before a '|' counts as the value, and only when '|' is not the
				// first char: "A|x" and "A" count as one value, while "|A" stays whole.
				String token = st.nextToken().trim();
				
				int index = token.indexOf('|');
				if (index > 0) 
					token = token.substring(0, index);
									
				// Each distinct value is entered once, with null, so map.get in setValues returns
				// null on its first use and the value is then stored.
				if (map.containsKey(token))
					continue;
				map.put(token, null);
			}
		}

		br.close();
	}

	private void loadData(String sourceFile, Map map)
			throws FileNotFoundException, IOException {
		BufferedReader br = FileUtil.getFileReader(sourceFile);
		String line;

		while ((line = br.readLine()) != null) {
			// The line is trimmed before parsing, so surrounding blanks do not end up in the key.
			ent.init(line.trim());
			if (ent.getKey() == null)
				continue;
			addDic(ent);
		}
		br.close();

		// The map is needed only while entries are added; clearing it drops the value strings once
		// all are stored.
		map.clear();
	}

	private void makeDCD(String targetFile) throws FileNotFoundException,
			IOException {

		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
		writeTo(out);
		out.close();
	}

	protected abstract void addDic(Entry ent);

	/**
	 * Splits the value chars on ';', drops any '|' suffix as loadValues does, and returns
	 * {positions, ids} in token order, storing only values not yet in map. For example, with empty
	 * valueData and "A;B;A", A goes to 0 as a length char then 'A', B goes to 2, and the second A
	 * reuses position 0 and id 0, giving {[0,2,0],[0,1,0]}. Empty tokens are skipped by
	 * StringTokenizer and are not counted.
	 */
	protected int[][] setValues(char[] values, Map map) {
		String str = new String(values);
		StringTokenizer st = new StringTokenizer(str, ";");
		
		int[] pos = new int[st.countTokens()];
		int[]ids = new int[st.countTokens()];
		int i = 0;
		
		while (st.hasMoreTokens()) {
			
			String token = st.nextToken().trim();
			
			if (token.indexOf('|') > 0) 
				token = token.substring(0, token.indexOf('|'));
			
			MapItem mItem = (MapItem) map.get(token);			
			
			if (mItem != null) {
				pos[i] = mItem.position;
				ids[i] = mItem.id;
			} else {
				char[] value = token.toCharArray();
								
				pos[i] = valuesIndex;
				mItem = new MapItem(currentId, valuesIndex);
				ids[i] = currentId++;
				// The length is stored in a single char, so it reads back intact only for values
				// shorter than 65536 chars.
				this.valueData[this.valuesIndex] = (char) value.length;

				System.arraycopy(value, 0, this.valueData,
						this.valuesIndex + 1, value.length);

				map.remove(token);
				map.put(token, mItem);
				// Advance past the length char and the chars just copied.
				valuesIndex += value.length + 1;
			}
			i++;
		}
		return new int[][] { pos, ids };
	}
	
	/**
	 * Returns views into valueData for each value of the link, not copies; each CharVector starts
	 * just after the value's length char.
	 */
	protected CharVector[] getValues(int valuePos) {
		int[] values = this.values[valuePos];
		CharVector[] cv = new CharVector[values.length];
		int size;
		int j = values.length;
		for (int i = 0; i < j; i++) {
			size = valueData[values[i]];
			cv[i] = new CharVector();
			cv[i].length = size;
			cv[i].start = values[i] + 1;
			cv[i].vector = valueData;
		}

		return cv;
	}

	/**
	 * Scans every link and value in order and returns the first match as {link, index in that
	 * link's list, start of the value's chars}, or null if none matches; the cost grows with the
	 * total number of stored values.
	 */
	protected int[] getValuePos(String word) {
		int[] values;

		for (int pos = 0; pos < this.used; pos++) {
			if (pos < 0)
				return null;

			values = this.values[pos];
			int j = values.length;
			for (int i = 0; i < j; i++) {
			
				if (match(word, values[i])) {
					int[] posEnt = {pos,  i, values[i] + 1 };
					return posEnt;
				}
			}
		}

		return null;
	}

	/**
	 * Compares word with the value whose length char is at pos: lengths first, then each char
	 * exactly, so the case must already match the upper-cased store.
	 */
	protected boolean match(String word, int pos) {
		int len = this.valueData[pos];

		if (word.length() != len) {
			return false;
		}

		for (int i = 0; i < len; i++) {
			
			if (word.charAt(i) != this.valueData[pos + i + 1])
				return false;
		}
		return true;
	}

	/**
	 * Splits at the first delimiter only; a delimiter at index 0, or none, gives null, and entry
	 * must not be null. For example "abc;x;y" gives "ABC".
	 */
	public static String getKey(String entry, char delim) {
		int index = entry.indexOf(delim);
		if (index > 0) {
			return entry.substring(0, index).toUpperCase();
		}
		return null;
	}

	/**
	 * Everything after the first delimiter, upper-cased, so "abc;x;y" gives "X;Y"; null for a null
	 * entry, an empty key part or no delimiter.
	 */
	public static String getValues(String entry, char delim) {
		if (entry == null)
			return null;
		int index = entry.indexOf(delim);
		if (index > 0) {
			return entry.substring(index + 1, entry.length()).toUpperCase();
		}
		return null;
	}

	/**
	 * After DQHashDic's table: valuesIndex, valueData up to it, then for each link the count and
	 * the positions of its values.
	 */
	public void serialize(OutputStream out) throws IOException {
		super.serialize(out);
		ByteUtil.writeInt(out, valuesIndex);
		for (int i = 0; i < valuesIndex; i++) {
			ByteUtil.writeChar(out, valueData[i]);
		}
		for (int link = 0; link < used; link++) {
			ByteUtil.writeInt(out, values[link].length);
			for (int i = 0; i < values[link].length; i++) {
				ByteUtil.writeInt(out, values[link][i]);
			}
		}
	}

	/**
	 * Reads in the order serialize writes; valueData is sized exactly to valuesIndex, and values
	 * keeps capacity rows, of which only the first used are filled.
	 */
	public void deserialize(InputStream in) throws IOException {
		super.deserialize(in);
		this.valuesIndex = ByteUtil.readInt(in);
		this.valueData = new char[valuesIndex];
		for (int i = 0; i < valuesIndex; i++) {
			valueData[i] = ByteUtil.readChar(in);
		}
		this.values = new int[capacity][];
		for (int link = 0; link < used; link++) {
			values[link] = new int[ByteUtil.readInt(in)];
			for (int i = 0; i < values[link].length; i++) {
				values[link][i] = ByteUtil.readInt(in);
			}
		}
	}
	
	/**
	 * key must be stored exactly, in upper case as getKey produced it, since lookup compares chars
	 * exactly. Empty when the key is absent, as getKeys is for a value no key holds.
	 */
	public String getValues(char[] key){//getKey()의 결과값을 주면 이 값을 포함하고 있는 value들을 하나씩 주는 함수 
		StringBuffer sb = new StringBuffer();
		int currentLink;
		int size = 0;
      
		currentLink = getCurrent(key);
		if (currentLink == -1)
			return "";
		
		int[] values = this.values[currentLink];
		int j = values.length;
		
		for (int i = 0; i < j; i++) {
			// The char at each position is the value's length; the chars after it are appended,
			// then a newline per value.
			size = valueData[values[i]];
      
			for (int k = 0; k < size; k++)
				sb.append(valueData[values[i] + k + 1]);
				
			sb.append("\n");
		}
		    
		return sb.toString();
	}
   
	/**
	 * A key is listed once for every matching value in its list. Only links below used hold keys.
	 * Key length is taken from the next link's start, or wordDataUsed for the last link, as in
	 * matchWord, which relies on keys being stored in link order.
	 */
	public String getKeys(char[] value) {//getValue()의 결과값을 주면 이 값을 가진 키들을 하나씩 주는 함수 키는 중복될 수 있다.
      	int[] values;
     	StringBuffer sb = new StringBuffer();
		CharacterUtil.toUpper(value);

		for (int pos = 0; pos < this.used; pos++) {
			if (pos < 0)
				return null;

			values = this.values[pos];
			int j = values.length;
			for (int i = 0; i < j; i++) {
				if (matchValue(value, values[i])) {
					int len = ((pos == used - 1) ? wordDataUsed : wordPos[pos + 1]) - wordPos[pos] ;
					for ( int k = 0; k < len ; k++)
						sb.append(wordData[wordPos[pos] + k]);
					
					sb.append("\n");
				}
			}
		}
		return sb.toString();
      }
       
   /**
    * Same test as match, for a char array: equal length, then each char in turn.
    */
   private boolean matchValue (char[] word, int pos) {
	   int len = this.valueData[pos];
    	
	   if (word.length != len) {
		   return false;
	   }
    		
	   for (int i = 0; i < len; i++) {
		   if (word[i] != this.valueData[pos+ i + 1]) 
			   return false;
	   }
	    	
	   return true;
   }
}
