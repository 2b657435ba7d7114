/*
 * Holds a nested ReleaseInfo type with a single product string.
 */
package com.dordalor.gson;

public class AppInfo {

	class ReleaseInfo
	{
		String product;
	}
	
}
