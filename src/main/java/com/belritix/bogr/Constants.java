/*
 * Interface fields are implicitly public, static and final; this shared flag is false.
 */
package com.belritix.bogr;

public interface Constants
{
	public Boolean			pref_general_logenable 		= false;

}
