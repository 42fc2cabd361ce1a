/*
 * Serializable pairing of one int que_id with a list of Integer op_id values.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTestPostItemData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int que_id;
	public ArrayList<Integer> op_id;

}
