/*
 * Serializable id-and-name pair with the same two tab fields as TestTabData.
 */
package com.norverio.hanyoyo.databean;

import java.io.Serializable;

public class TestTabTwoData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int test_tab_id;
	public String test_tab_name;

}
