package com.seldatix.dqdic.dic;

/**
 * The class <code>DicUser</code> is the base of objects using dictionaries
 * managed by <code>DicRepo</code>.
 * 
 */
public abstract class DicUser {
	abstract protected void registDics();
	abstract protected void reloadDics();
	
	/** Reloads specified dictionary information */
	public boolean reloadDic(String fileName) {
		// This reloads every user of the file, not only this one; it returns false only when the
		// file was never loaded through DicRepo.
		if (!DicRepo.changeDic(fileName)) {
			System.err.println("[DQDIC] fail to reload " + fileName);
			return false;
		}
		
		return true;
	}
}
