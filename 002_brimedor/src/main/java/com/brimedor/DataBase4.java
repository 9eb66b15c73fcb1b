package com.brimedor;

import java.io.File;

/**
 * The store of the trade channel's members, under the name NukeChat declares it with.
 */
public class DataBase4 extends DataBase {

	public DataBase4(File file) {
		super(file);
	}
}
