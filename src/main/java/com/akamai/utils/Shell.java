/*
 * Runs a command through Runtime.exec and returns its standard output as an array of lines, read
 * until the stream ends.
 */
package com.akamai.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {
	public static String[] Exec(String commandAsString) 
			throws Exception {
		Process process = Runtime.getRuntime().exec(commandAsString);
	 
		InputStreamReader inputStream = 
				new InputStreamReader(process.getInputStream());
		  
		BufferedReader inputBuffer = 
				new BufferedReader(inputStream);
		  
		String newLine     = "";
		  
		List<String> lines = new ArrayList<String>();
		  
		while ((newLine = inputBuffer.readLine()) != null) {
			lines.add(newLine);
		}
		  
		// Only standard output is read; the method does not wait for the process to exit.
		inputBuffer.close();
		 
		return lines.toArray(new String[lines.size()]);
		 
	}
}
