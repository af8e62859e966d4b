/*
 * Decides whether native code may be used by reading /proc/cpuinfo through Shell.Exec and checking
 * that the first CPU architecture line reports at least 5; any exception gives false.
 */
package com.akamai.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuSupport {
	private static final long   MIN_CPU_VERSION_NDK_SUPPORT = 5;
	private static final String CPU_INFO_COMMAND            = "cat /proc/cpuinfo";
	
	public static boolean CanUseNative() {
		boolean bRet  = false;
		try {
			bRet = GetCPUArchitecture() >= MIN_CPU_VERSION_NDK_SUPPORT;
		} catch(Exception ex) { 
		}
		
		return bRet;
	}
	
	private static long GetCPUArchitecture() throws Exception {
		 
		String[] lsResult = Shell.Exec(CPU_INFO_COMMAND);
		long result = 0;
		 
		// Unfortunately we have to parse the values from a file
		Pattern patternSignature    = Pattern.compile(
				".*cpu.*architecture.*:.*(\\d+).*"
				);
		 
		for (int i = 0; i < lsResult.length; i++) {
			String line = lsResult[i].toLowerCase();
		 
			Matcher matcherSignature   = patternSignature.matcher(line);
		 
			// The greedy ".*" before the group leaves only the final digit in group 1, e.g. "cpu
			// architecture: 7" yields 7.
			if ( matcherSignature.matches() ) {        
				String processorType  = matcherSignature.group(1);
		 
				result = Long.parseLong(processorType);
		 
				break;
			}        
		}
		 
		// Stays 0 when no line matches, which makes CanUseNative false.
		return result;
	}
}
