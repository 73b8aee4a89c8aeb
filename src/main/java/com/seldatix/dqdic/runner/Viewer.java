/*
 * Command-line tool that loads one dictionary file through DicRepo.getDicOnly, which builds a
 * fresh copy and bypasses the shared repository cache. It prints the copy's bucket statistics when
 * the loaded object implements Observable. main expects exactly one argument, the file path.
 */
package com.seldatix.dqdic.runner;

import com.seldatix.dqdic.dic.DicRepo;
import com.seldatix.dqdic.dic.Observable;
import com.seldatix.dqdic.transmitable.Transmitable;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Viewer {

	public static void printStatus(String filename) throws FileNotFoundException, IOException {
		Transmitable dic = DicRepo.getDicOnly(filename);
		// readFrom returns null when the file holds the null type code; instanceof is false for
		// null, so that case also takes the else branch.
		if (dic instanceof Observable) {
			System.out.println(((Observable)dic).getStats());
		} else {
			System.out.println("[DQDIC] " + filename + " does not support viewer.");
		}
	}
	
	/**
	 * Indicates the usage (DCD_FILE)
	 */
    public static void main(String[] args) {
		if (args == null || args.length != 1) {
			System.err.println("[DQDIC] usage: [DCD_FILE]");
			return;
        }
        
        String dcdName = args[0];
        try {
        	printStatus(dcdName);
		} catch (FileNotFoundException e) {
			System.err.println("[DQDIC] " + dcdName + " is not found.");
			e.printStackTrace();
        } catch (IOException e) {
			System.err.println("[DQDIC] I/O exception has occurred while processing." + dcdName);
			e.printStackTrace();
        }
    }
}
