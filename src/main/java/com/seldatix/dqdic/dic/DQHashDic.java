/*
 * Open hash table of words packed into one char array and chained through int arrays rather than
 * objects. A word gets a link from getNextBucket, its chars are appended to wordData by storeWord,
 * and wordPos records where it starts; its length is the gap to the next link's start, or to
 * wordDataUsed for the last link, so words must be stored in link order. hashHeadPosition gives
 * the first link of each bucket and next the following one, with -1 ending a chain; getCurrent
 * hashes a key, walks that chain and compares with matchWord. The table is written and read back
 * in one binary layout, and getStats and printBigBuckets report chain lengths.
 */
package com.seldatix.dqdic.dic;

import com.seldatix.dqdic.transmitable.Transmitable;
import com.seldatix.dqdic.util.ByteUtil;
import com.seldatix.dqdic.util.OwnUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DQHashDic extends Transmitable implements DQDictionary, Observable {
	/**
	 * Start value for bitwisehash; tables written by serialize do not store it, so changing it
	 * sends lookups in earlier files to the wrong buckets.
	 */
	protected static int HASH_SEED = 1159241;

	/**
	 * Assumed chars per word, used only to size wordData in init.
	 */
	protected static int AVG_WORD_LEN = 3;

	/**
	 * Growth factor for link capacity in getNextBucket and increaseWordPos.
	 */
	protected static float INC_RATION = 1.5f;

	/**
	 * Number of hash buckets; it stays fixed after init, since growth enlarges only the per-link
	 * arrays.
	 */
	protected int bucketSize;
	
	protected int[] hashHeadPosition;

	/**
	 * next[link] is the following link in the same bucket chain, or -1 at its end.
	 */
	protected int[] next;

	/**
	 * Length of wordPos and next, the number of links that fit before growth.
	 */
	protected int capacity;

	protected char[] wordData;

	protected int wordDataCapacity;

	/**
	 * Chars of wordData in use; also the end of the last word.
	 */
	protected int wordDataUsed;

	protected int[] wordPos; // 버킷에 들어간 단어의 위치를 기억하고 있는 배열.

	protected int used;	// 해시테이블에 사용된 capacity의 크기

	/**
	 * Every bucket starts at -1, the empty-chain marker getCurrent stops on; link capacity starts
	 * equal to bucketSize.
	 */
	protected void init(int bucketSize) {
		this.bucketSize = bucketSize;
		this.capacity = bucketSize;
		this.wordDataCapacity = this.capacity * AVG_WORD_LEN;
		this.wordDataUsed = 0;
		this.used = 0;
		this.hashHeadPosition = new int[bucketSize];
		this.wordPos = new int[this.capacity];
		this.wordData = new char[this.wordDataCapacity];
		this.next = new int[this.capacity];

		for (int i = 0; i < bucketSize; i++) {
            hashHeadPosition[i] = -1;
		}
	}

	/**
	 * key 의 단어내용(char[])을 사전안에 등록한다.
	 * wordData배열에 저장할 단어의 크기를 정한후 각각의 원소에 단어를 떼어내어 저장해준다. 
	 */
	protected void storeWord(int currentLink, char[] key) {
		// 만약 wordData 길이를 초과하면, +alpha된 길이로 wordData를 재할당 받는다. 
		if (wordDataUsed + key.length >= wordData.length) {
			// Grows to 1.2 times the needed size; for example 10 used plus a 5-char key in a
			// 15-char array gives a new length of 18, since the test also grows on an exact fit.
			this.wordDataCapacity = (int) ((wordDataUsed + key.length) * 1.2);
			char[] newWordData = new char[wordDataCapacity];
			System.arraycopy(this.wordData, 0, newWordData, 0, wordDataUsed);
			this.wordData = newWordData;
		}
		if (currentLink >= wordPos.length) {
			// 만약 wordPos의 버킷을 넘을 경우 +알파된 버킷의 개수를 재할당한다.
			increaseWordPos();
		}

		wordPos[currentLink] = wordDataUsed;

		for (int i = 0; i < key.length; i++) {
			wordData[wordDataUsed] = key[i];
			wordDataUsed++;
		}
	}

	protected void storeWord(int currentLink, CharSequence key) {
		// Unlike the char[] form, this checks wordDataCapacity and never grows wordPos, so
		// currentLink must already be below wordPos.length.
		if (wordDataUsed + key.length() >= wordDataCapacity) {
			wordDataCapacity = (int) ((wordDataUsed + key.length()) * 1.2);
			char[] newWordData = new char[wordDataCapacity];
			System.arraycopy(wordData, 0, newWordData, 0, wordDataUsed);
			wordData = newWordData;
		}
		wordPos[currentLink] = wordDataUsed;
		for (int i = 0; i < key.length(); i++) {
			wordData[wordDataUsed] = key.charAt(i);                     
			wordDataUsed++;
		}
	}

	protected boolean matchWord(char[] key, int currentLink) {
		return matchWord(key, currentLink, 0, key.length);
	}

	protected boolean matchWord(CharSequence key, int currentLink) {
		return matchWord(key, currentLink, 0, key.length());
	}

	/**
	 * Compares key[from, to) with the word at currentLink. For example, with wordPos[3] = 10 and
	 * wordPos[4] = 14, link 3 (if not the last) holds 4 chars.
	 */
	protected boolean matchWord(char[] key, int currentLink, int from, int to) {
		int pos = wordPos[currentLink];
		int wordLength = ((currentLink == used - 1) ? wordDataUsed
				: wordPos[currentLink + 1])
				- pos;

		// key 의 단어 길이와 찾으려고 하는 해시 아이템 길이 와 같다면 match 함수 수행. 
		if (to - from == wordLength) {
			for (int i = 0; i < wordLength; i++) {
				if (key[from + i] != wordData[pos + i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected boolean matchWord(CharSequence key, int currentLink, int from,
			int to) {
		int pos = wordPos[currentLink];
		int wordLength = ((currentLink == used - 1) ? wordDataUsed
				: wordPos[currentLink + 1])
				- pos;
		if (to - from == wordLength) {
			for (int i = 0; i < wordLength; i++) {
				if (key.charAt(from + i) != wordData[pos + i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Matches the concatenation of key[from] through key[to - 1] against the stored word, so
	 * {"AB", "C"} matches "ABC"; k walks the stored word across the pieces.
	 */
	protected boolean matchWord(CharSequence[] key, int currentLink, int from,
			int to) {
		int pos = wordPos[currentLink];
		int wordLength = ((currentLink == used - 1) ? wordDataUsed
				: wordPos[currentLink + 1])
				- pos;
		int len = 0;
		for (int i = from; i < to; i++) {
			len = len + key[i].length();
		}
		if (len == wordLength) {
			for (int i = from, k = 0; i < to; i++) {
				for (int m = 0, n = key[i].length(); m < n; m++) {
					if (key[i].charAt(m) != wordData[pos + k]) {
						return false;
					}
				k++;
				}
			}
			return true;
		}
		return false;
	}

	public int searchWord(char[] key) {
		return searchWord(key, 0, key.length);
	}

	public int searchWord(CharSequence key) {
		return searchWord(key, 0, key.length());
	}

	/**
	 * Returns the link holding the key range, or -1 when it is absent.
	 */
	public int searchWord(char[] key, int from, int to) {
		return getCurrent(key, from, to);
	}

	public int searchWord(CharSequence key, int from, int to) {
		return getCurrent(key, from, to);
	}

	public int searchWord(CharSequence[] key, int from, int to) {
		return getCurrent(key, from, to);
	}

	protected int getCurrent(char[] key) {
		return getCurrent(key, 0, key.length);
	}

	protected int getCurrent(CharSequence key) {
		return getCurrent(key, 0, key.length());
	}

	/**
	 * Walks the chain of the key's bucket until matchWord succeeds; -1 is both the chain end and
	 * the not-found result.
	 */
	protected int getCurrent(char[] key, int from, int to) {
		int hashValue = bitwisehash(key, from, to);
		int currentLink = hashHeadPosition[hashValue];
		while (currentLink != -1 && !matchWord(key, currentLink, from, to)) {
            currentLink = next[currentLink];
		}

		return currentLink;
	}

	protected int getCurrent(CharSequence key, int from, int to) {
		int hashValue = bitwisehash(key, from, to);
		int currentLink = hashHeadPosition[hashValue];
		while (currentLink != -1 && !matchWord(key, currentLink, from, to)) {
			currentLink = next[currentLink];
		}
		return currentLink;
	}

	protected int getCurrent(CharSequence[] key, int from, int to) {
		int hashValue = bitwisehash(key, from, to);
		int currentLink = hashHeadPosition[hashValue];
		while (currentLink != -1 && !matchWord(key, currentLink, from, to)) {
			currentLink = next[currentLink];
		}
		return currentLink;
	}

	protected int bitwisehash(char[] word) {
		return bitwisehash(word, 0, word.length);
	}

	protected int bitwisehash(CharSequence word) {
		return bitwisehash(word, 0, word.length());
	}

	protected int bitwisehash(char[] word, int from, int to) {
		int h = HASH_SEED;
		for (int i = from; i < to; i++) {
			h ^= ((h << 5) + word[i] + (h >> 2));
		}
		// Clearing the sign bit keeps the modulo non-negative, so the result is a valid bucket
		// index; bucketSize must be positive.
		return (h & 0x7fffffff) % bucketSize;
	}

	protected int bitwisehash(CharSequence word, int from, int to) {
		int h = HASH_SEED;
		for (int i = from; i < to; i++) { // to값은 단어의 끝 위치다. (배열의 크기가 아니다)
			h ^= ((h << 5) + word.charAt(i) + (h >> 2));
		}
		return (h & 0x7fffffff) % bucketSize;
	}

	/**
	 * Hashes the pieces as one continuous char stream, giving the same bucket as the joined
	 * string, which is also what the CharSequence[] matchWord compares against.
	 */
	protected int bitwisehash(CharSequence[] words, int from, int to) {
		int h = HASH_SEED;
		for (int m = from; m < to; m++) {
			for (int n = 0, to2 = words[m].length(); n < to2; n++) {
				h ^= (h << 5) + words[m].charAt(n) + (h >> 2);
			}
		}
		return (h & 0x7fffffff) % bucketSize;
	}

	/**
	 * @return 새롭게 할당된 버킷 번호(증가 전의 used)
	 */
	protected final int getNextBucket() {
		if (used >= this.capacity - 1) { // 만일 다쓰면 used의 1.5배로 capacity를 재할당 받는다. 
			this.capacity = (int) (used * INC_RATION);
			int[] newWordPos = new int[this.capacity];
			System.arraycopy(this.wordPos, 0, newWordPos, 0, used);
			this.wordPos = newWordPos;
			int[] newNext = new int[this.capacity];
			System.arraycopy(this.next, 0, newNext, 0, used);
			this.next = newNext;
			increaseData();
		}
		return this.used++;
	}

	/**
	 * Grows wordPos and next to capacity times 1.5, copying them whole; unlike getNextBucket it
	 * does not call increaseData.
	 */
	protected final void increaseWordPos() {
		int newCapacity = (int) (this.capacity * INC_RATION);
		int[] newWordPos = new int[newCapacity];
		System
				.arraycopy(this.wordPos, 0, newWordPos, 0, this.wordPos.length);
		this.wordPos = newWordPos;
		int[] newNext = new int[newCapacity];
		System.arraycopy(this.next, 0, newNext, 0, this.next.length);
		this.next = newNext;
		this.capacity = newCapacity;
	}

	/**
	 * Called by getNextBucket after growth, so per-link arrays kept outside this class can follow
	 * the new capacity.
	 */
	protected abstract void increaseData();

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("bucketSize = ").append(bucketSize).append(
				"\n").toString());
		sb.append(new StringBuffer("hashHadPosition length = ").append(
				hashHeadPosition.length).append("\n").toString());
		sb.append(new StringBuffer("next length = ").append(next.length)
				.append("\n").toString());
		sb.append(new StringBuffer("wordPos length = ").append(wordPos.length)
				.append("\n").toString());
		sb
				.append(new StringBuffer("capacity = ").append(capacity)
						.append("\n").toString());
		sb.append(new StringBuffer("used = ").append(used).append("\n")
				.toString());
		sb.append(new StringBuffer("word data length = ").append(
				wordData.length).append("\n").toString());
		sb.append(new StringBuffer("wordDataCapacity = ").append(
				wordDataCapacity).append("\n").toString());
		sb.append(new StringBuffer("wordData Used = ").append(wordDataUsed)
				.append("\n").toString());

		return sb.toString();
	}

	/**
	 * Estimated bytes of the four table arrays, at 4 per int and 2 per char, counted by allocated
	 * length rather than by use.
	 */
	public int getMemorySize() {
		int hHP = this.hashHeadPosition.length * 4;
		int wP = this.wordPos.length * 4;
		int wD = this.wordData.length * 2;
		int ne = this.next.length * 4;

		return (hHP + wP + wD + ne);
	}

	/**
	 * Writes the table's sizes, the heads, then next and wordPos up to used and wordData up to
	 * wordDataUsed. deserialize gives the arrays their former lengths, so getStats reads the same.
	 */
	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeInt(out, bucketSize);
		ByteUtil.writeInt(out, capacity);
		ByteUtil.writeInt(out, used);
		ByteUtil.writeInt(out, wordDataCapacity);
		ByteUtil.writeInt(out, wordDataUsed);
		for (int i = 0; i < bucketSize; i++) {
			ByteUtil.writeInt(out, hashHeadPosition[i]);
		}
		for (int i = 0; i < used; i++) {
			ByteUtil.writeInt(out, next[i]);
			ByteUtil.writeInt(out, wordPos[i]);
		}
		for (int i = 0; i < wordDataUsed; i++) {
			ByteUtil.writeChar(out, wordData[i]);
		}
	}

	/**
	 * Reads fields in the order serialize writes them; next and wordPos get capacity slots and
	 * wordData gets wordDataCapacity, of which only the used parts are filled.
	 */
	public void deserialize(InputStream in) throws IOException {
		this.bucketSize = ByteUtil.readInt(in);
		this.capacity = ByteUtil.readInt(in);
		this.used = ByteUtil.readInt(in);
		this.wordDataCapacity = ByteUtil.readInt(in);
		this.wordDataUsed = ByteUtil.readInt(in);
		this.hashHeadPosition = new int[bucketSize];
		this.next = new int[capacity];
		this.wordPos = new int[capacity];
		this.wordData = new char[wordDataCapacity];
		for (int i = 0; i < bucketSize; i++) {
			hashHeadPosition[i] = ByteUtil.readInt(in);
		}
		for (int i = 0; i < used; i++) {
			next[i] = ByteUtil.readInt(in);
			wordPos[i] = ByteUtil.readInt(in);
		}
		for (int i = 0; i < wordDataUsed; i++) {
			wordData[i] = ByteUtil.readChar(in);
		}
	}

	/**
	 * Statistics over the per-bucket chain lengths from getWordCntArray; size is getMemorySize in
	 * kilobytes.
	 */
	public String getStats() {
		StringBuffer sb = new StringBuffer();
		int[] wordCnt = getWordCntArray();
		sb.append("bucketSize   : ").append(bucketSize).append("\n");
		sb.append("head length  : ").append(hashHeadPosition.length).append(
				"\n");
		sb.append("used         : ").append(used).append("\n");
		sb.append("sum of words : ").append(OwnUtil.getSum(wordCnt)).append(
				"\n");
		sb.append("load factor  : ").append(OwnUtil.getAverage(wordCnt))
				.append("\n");
		sb.append("variance     : ").append(OwnUtil.getVariance(wordCnt))
				.append("\n");
		sb.append("size         : ").append(getMemorySize() / 1024.0).append(
				"KB\n");

		return sb.toString();
	}

	/**
	 * Prints the n longest chain lengths, largest first, with 0 in the places left when fewer than
	 * n buckets are non-empty.
	 */
	public void printBigBuckets(int n) {
		int[] cntArray = new int[n];
		int cnt = cntArray.length;

		for (int i = 0; i < cnt; i++) {
			cntArray[i] = 0;
		}

		int[] wordCnt = getWordCntArray();

		maxBucket(cntArray, wordCnt);

		for (int i = 0; i < cnt; i++) {
			System.out.println(cntArray[i]);
		}
	}

	/**
	 * 
	 * @param cntArray
	 *            : 유지할 n개의 큰 버킷들
	 * @param wordCntArray
	 *            : 각 해시 슬롯의 단어 Cnt
	 */
	private void maxBucket(int[] cntArray, int[] wordCntArray) {
		int cnt = cntArray.length;
		int wordCnt = 0;
		int to = hashHeadPosition.length;

		for (int i = 0; i < to; i++) {
			wordCnt = wordCntArray[i];

			if (wordCnt < 1) {
				continue;
			}

			for (int j = 0; j < cnt; j++) {
				if (wordCnt >= cntArray[j]) {
					int temp = cntArray[j];
					cntArray[j] = wordCnt;
					wordCnt = temp;
				}
			}
		}
	}

	/**
	 * Counts the links in each bucket's chain by following next until -1.
	 */
	private int[] getWordCntArray() {
		int[] wordCntArray = new int[hashHeadPosition.length];
		int wordCnt = 0;
		int currentLink = -1;
		int to = hashHeadPosition.length;

		for (int i = 0; i < to; i++) {
			wordCnt = 0;	// 하나의 버킷안에 들어있는 값의 개수를 나타내기 위함.
			currentLink = hashHeadPosition[i];
			while (currentLink != -1) {
				currentLink = next[currentLink];
				wordCnt++;
			}
			wordCntArray[i] = wordCnt;
		}
		return wordCntArray;
	}
   
   /**
    * Default without a lookup, returning null; DQBiDic overrides this method and getKeys.
    */
   public String getValues( char[] key){
      return null;
   }
   
   public String getKeys(char[] value) {
      return null;
   }
}
