package com.seldatix.dqdic.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtil
{
	/**
	 * Reads the file as UTF-8; a missing file throws FileNotFoundException.
	 */
	public static BufferedReader getFileReader(String fileName) throws FileNotFoundException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
	}
}
