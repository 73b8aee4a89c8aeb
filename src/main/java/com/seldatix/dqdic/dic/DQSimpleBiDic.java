package com.seldatix.dqdic.dic;

import com.seldatix.dqdic.transmitable.Transmitable;

/**
 * The plainest DQBiDic: every source line gets its own link, so a repeated key is stored again
 * rather than merged, and the one added last is found first.
 */
public class DQSimpleBiDic extends DQBiDic {

	protected void addDic(Entry ent) {
		char[] key = ent.getKey().toCharArray();
		int link = getNextBucket();
		storeWord(link, key);

		int hashValue = bitwisehash(key);
		next[link] = hashHeadPosition[hashValue];
		hashHeadPosition[hashValue] = link;

		values[link] = setValues(ent.getValues().toCharArray(), valueMap)[0];
	}

	/**
	 * Grows values to the capacity that getNextBucket has just given wordPos and next.
	 */
	protected void increaseData() {
		int[][] newValues = new int[capacity][];
		System.arraycopy(values, 0, newValues, 0, used);
		values = newValues;
	}

	public Transmitable getInstance() {
		return new DQSimpleBiDic();
	}

	public boolean isNull() {
		return false;
	}
}
