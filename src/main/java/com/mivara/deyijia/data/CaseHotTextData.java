/*
 * Groups a title, a letter and a position with a string list, which the constructor leaves null.
 */
package com.mivara.deyijia.data;

import java.util.ArrayList;

public class CaseHotTextData {
	
	public String title;
	public String letter;
	public int position;
	public ArrayList<String> data;
	
	public CaseHotTextData(String title,String letter,int position){
		this.title = title;
		this.letter = letter;
		this.position = position;
	}
}
