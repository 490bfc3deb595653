package com.belritix.bogr.utils;

public class CHttpGetFile
{
	public void saveToFile(String _url, String _filename)
	{
	}
	 
}// class CHttpGetFile
