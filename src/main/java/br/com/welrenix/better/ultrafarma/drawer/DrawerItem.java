/*
 * Holds the mutable display name of one navigation drawer entry.
 */
package br.com.welrenix.better.ultrafarma.drawer;

public class DrawerItem {
	
	
	String ItemName;

	public DrawerItem(String item) {
		super();
		ItemName = item;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}



}
