package com.seldatix.dqdic.dic;

import com.seldatix.dqdic.transmitable.Transmitable;
import com.seldatix.dqdic.util.MyObjectBuffer;
import com.seldatix.dqdic.util.MyStringBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides interfaces to get, change and reload dictionary objects
 * 
 */
public class DicRepo {
	/**
	 * Slot capacity hint only. The four per-dictionary structures below share one slot index, and
	 * slots are only ever appended, never removed.
	 */
	private static int DEFAULT_DIC_NUM = 100;

	/**
	 * Key is the canonical path of the file, value is its slot index, so different spellings of
	 * the same path share one slot.
	 */
	private static Map fileNameMap = new HashMap(DEFAULT_DIC_NUM);

	/**
	 * File name as passed by the caller when the slot was last filled; reloads and status output
	 * use it.
	 */
	private static MyStringBuffer dicNames = new MyStringBuffer(DEFAULT_DIC_NUM);

	/**
	 * Loaded dictionary per slot; null once freed, or if the file held a null value.
	 */
	private static MyObjectBuffer dicObjs = new MyObjectBuffer(DEFAULT_DIC_NUM);

	/**
	 * List of registered DicUser objects per slot; it survives freeing so a later reload reaches
	 * the same users.
	 */
	private static MyObjectBuffer objLists = new MyObjectBuffer(DEFAULT_DIC_NUM);

	/**
	 * Number of slots filled so far; every append in insertNewInstance increases it by one.
	 */
	private static int objCnt = 0;

	/**
	 * Replaces existing instance of specified file name with the newly
	 * constructed instance and lets its users reload their dictionaries.
	 * 
	 * @param fileName
	 * @return false if the file name is not recorded, true otherwise
	 */
	public static synchronized boolean changeDic(String fileName) {
		int tIdx = getMapIndex(fileName);

		if (tIdx == -1)
			return false;

		System.out.println("[DQDIC] reload dictionary : " + dicNames.getAt(tIdx));

		// The new instance is read before any user is notified; if reading throws, the old object
		// stays in the slot and no user reloads.
		insertNewInstance(fileName, tIdx);

		// Every registered user reloads, including the one whose reloadDic started this, under the
		// class lock. reloadDics must not add to or remove from this slot's user list while the
		// loop runs.
		List l = (List) objLists.getAt(tIdx);
		Iterator i = l.iterator();

		while (i.hasNext()) {
			DicUser dic = (DicUser) i.next();

			dic.reloadDics();
		}
		return true;
	}

	/**
	 * Get Transmitable by using the specified filename
	 * 
	 * @param fileName
	 * @return Transmitable for specified File
	 */
	public synchronized static Transmitable getDic(String fileName) {
		int index = getMapIndex(fileName);

		Transmitable retDic = null;

		if (index == -1) { // DIC_NAME is new
			retDic = insertNewInstance(fileName, -1);
		} else { // DIC_NAME exists
			if (dicObjs.getAt(index) != null) {
				retDic = (Transmitable) dicObjs.getAt(index);
			} else {
				// A slot freed by freeDic or freeUnusedDics is refilled in place, so its map entry
				// and user list are kept.
				retDic = insertNewInstance(fileName, index);
			}
		}
		return retDic;
	}

	private static Transmitable insertNewInstance(String fileName, int index) {
		Transmitable obj = makeNewInstance(fileName);

		// An existing slot is overwritten in place; index -1 or a slot not yet created appends a
		// new slot, user list and map entry.
		if (index >= 0 && objCnt > index) {
			dicNames.setAt(index, fileName);
			dicObjs.setAt(index, obj);
		} else {
			dicNames.append(fileName);
			dicObjs.append(obj);
			objLists.append(new ArrayList());
			insertMap(fileName, objCnt);

			objCnt++;
		}
		return obj;
	}

	private static void insertMap(String fileName, int index) {
		File file = new File(fileName);

		try {
			// Canonical form makes "dic/a.dcd" and "./dic/a.dcd" the same key.
			fileNameMap.put(file.getCanonicalPath(), new Integer(index));
		} catch (FileNotFoundException e) {
			System.err.println("[DQDIC] error occurred while accessing : " + fileName);
			throw new RuntimeException();
		} catch (IOException e) {
			System.err.println("[DQDIC] I/O exception has occurred while opening : " + fileName);
			throw new RuntimeException();
		}
	}

	private static int getMapIndex(String fileName) {
		File file = new File(fileName);

		Integer v = null;
		
		try {
			v = (Integer) fileNameMap.get(file.getCanonicalPath());			
		} catch (FileNotFoundException e) {
			System.err.println("[DQDIC] error occurred while accessing : " + fileName);
			throw new RuntimeException();
		} catch (IOException e) {
			System.err.println("[DQDIC] I/O exception ha occurred while opening : " + fileName);
			throw new RuntimeException();
		}
		
		// -1 means no slot exists for this path, whether or not the file itself exists.
		if (v == null) {
			return -1;
		} else {
			return v.intValue();
		}
	}

	/** Makes new instance of Transmitable */
	private static Transmitable makeNewInstance(String fileName) {
		Transmitable obj = null;

		try (InputStream in = new BufferedInputStream(new FileInputStream(fileName))) {
			// readFrom returns null when the first byte of the file is VALUE_NULL; the slot then
			// holds null and hasInstance reports false.
			obj = Transmitable.readFrom(in);
		} catch (FileNotFoundException e) {
			System.err.println("[DQDIC] " + fileName + " is not found.");
			throw new RuntimeException();
		} catch (IOException e) {
			System.err.println("[DQDIC] I/O error has occurred while changing : " + fileName);
			throw new RuntimeException();
		}
		return obj;
	}

	/**
	 * Get Transmitable by using the specified filename. Dictionary will be newly
	 * generated by this call. So the responsibility of handling dictionary is pushed
	 * to the caller.
	 * 
	 * @param filename
	 * @return Transmitable for specified File
	 */
	public static Transmitable getDicOnly(String filename) throws FileNotFoundException, IOException {
		// Bypasses every slot, so the caller owns the result. Read failures come out as
		// RuntimeException from makeNewInstance.
		return makeNewInstance(filename);
	}

	/**
	 * Frees the Transmitable related with specified DicUser object.
	 * 
	 * @param fileName
	 * @param dicUser
	 */
	public static synchronized void freeDic(String fileName, DicUser dicUser) {
		int index = getMapIndex(fileName);

		if (index != -1 && dicObjs.getAt(index) != null) {
			List list = (List) objLists.getAt(index);

			// Removes only the first element equal to dicUser; a user recorded twice needs two
			// calls.
			list.remove(dicUser);

			// The object is dropped when its last user leaves, while the name and the empty list
			// stay so getDic can reload into the same slot.
			if (list.size() == 0) {
				dicObjs.setAt(index, null);
			}
		} else {
			return;
		}
	}

	/**
	 * Adds specified dictionary name information for the specified user
	 * 
	 * @param fName
	 * @param duser
	 */
	public static synchronized void recordDic(String fName, DicUser duser) {
		int tIdx = getMapIndex(fName);

		// The slot must already exist, so getDic has to be called for this file first.
		if (tIdx == -1) {
			System.err.println("[DQDIC] cannot regist unloaded dic: " + fName);
			throw new RuntimeException();
		}

		List l = (List) objLists.getAt(tIdx);
		// Duplicates are not checked; a user added twice gets reloadDics twice per change.
		l.add(duser);

		objLists.setAt(tIdx, l);
	}

	/**
	 * Indicates whether or not the specified dictionary is recorded.
	 * 
	 * @param fileName
	 * @return dictionary recorded flag
	 */
	public static synchronized boolean isRecorded(String fileName) {
		if (getMapIndex(fileName) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Indicates whether or not dictionary has specified instance
	 * 
	 * @param fileName
	 * @return whether the dictionary has instance of Transmitable
	 */
	public static synchronized boolean hasInstance(String fileName) {
		int index = getMapIndex(fileName);

		if (index != -1 && dicObjs.getAt(index) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces all existing instance of recorded file name with the newly
	 * constructed instance.
	 * 
	 * @return Success or failure
	 */
	public static synchronized boolean changeAllDic() {
		for (int i = 0; i < objCnt; i++) {
			// Slots whose object was freed are read again here too.
			String filename = dicNames.getAt(i);

			// Stops at the first failure, leaving earlier slots reloaded and later ones untouched.
			if (!changeDic(filename))
				return false;
		}
		return true;
	}

	/**
	 * Frees unused Transmitable.
	 * 
	 */
	public static synchronized void freeUnusedDics() {
		for (int i = 0; i < objCnt; i++) {
			List list = (List) objLists.getAt(i);

			// Slots loaded by getDic but never given a user through recordDic are freed here as
			// well.
			if (list.size() == 0) {
				dicObjs.setAt(i, null);
			}
		}
	}

	/**
	 * Get all recorded file names
	 * 
	 * @return All recorded file names
	 */
	public static synchronized String[] getDicNames() {
		return dicNames.toArray();
	}

	/**
	 * Get all recoded file names by the specified DicUser object
	 * 
	 * @return All recorded file names by the specified DicUser object
	 */
	public synchronized static String[] getDicNames(DicUser user) {
		if (user == null)
			return null;

		MyStringBuffer msb = new MyStringBuffer();

		int j = objCnt;

		for (int i = 0; i < j; i++) {
			List list = (List) objLists.getAt(i);

			Iterator iter = list.iterator();

			while (iter.hasNext()) {
				Object obj = iter.next();

				// A user matches by hashCode, not by identity.
				if (obj.hashCode() == user.hashCode())
					msb.append(dicNames.getAt(i));
			}
		}
		return msb.toArray();
	}

	/**
	 * Prints all recorded file names, instance status and dictionary users
	 * 
	 * @return All recorded file names, instance status and dictionary users
	 */
	public synchronized static String printStatus() {
		StringBuffer sb = new StringBuffer();

		// Equals objCnt, because dicNames grows only together with the other buffers.
		int j = dicNames.size();

		for (int i = 0; i < j; i++) {
			sb.append(dicNames.getAt(i));
			sb.append(" hashcode:");

			if (dicObjs.getAt(i) == null)
				sb.append("not loaded");
			else
				sb.append(dicObjs.getAt(i).hashCode());

			List list = (List) objLists.getAt(i);

			sb.append(" users:");
			// A line looks like "a.dcd hashcode:12345 users:2 Foo@1b6d Bar@2c7e".
			sb.append(list.size()).append(" ");

			Iterator iter = list.iterator();

			while (iter.hasNext()) {
				Object objDicUser = iter.next();

				String dicUserName = objDicUser.toString();

				// Keeps only the part after the last dot, e.g. "x.y.Foo@1b6d" becomes "Foo@1b6d";
				// a name with no dot, or only a leading dot, is kept whole.
				int cut = dicUserName.lastIndexOf('.');

				if (cut > 0) {
					dicUserName = dicUserName.substring(cut + 1);
				}

				sb.append(dicUserName);
				sb.append(" ");
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}
}
