/*
 * Debug hooks for logs and toasts; both bodies are empty.
 */
package kr.co.seltetro.sa;

public class khan_debug {

	public static void outs(String tag_s, String debug_s)
	{
	}
	
	public static void Toast(String debug_s)
	{
	}
}
