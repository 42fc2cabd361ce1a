/*
 * Plain holder of a package id and type code with account and des strings.
 */
package com.norverio.hanyoyo.databean;

public class PackageData {
	public int package_id;
	public int package_type;
	public String package_account;
	public String package_des;
}
