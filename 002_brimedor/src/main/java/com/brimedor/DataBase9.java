package com.brimedor;

import java.io.File;

/**
 * The store of the VIP channel's members, under the name NukeChat declares it with.
 */
public class DataBase9 extends DataBase {

	public DataBase9(File file) {
		super(file);
	}
}
