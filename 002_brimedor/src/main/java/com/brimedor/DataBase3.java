package com.brimedor;

import java.io.File;

/**
 * The store of the global channel's members, under the name NukeChat declares it with.
 */
public class DataBase3 extends DataBase {

	public DataBase3(File file) {
		super(file);
	}
}
