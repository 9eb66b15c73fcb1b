package com.brimedor;

import java.io.File;

/**
 * The store of the local channel's members, under the name NukeChat declares it with.
 */
public class DataBase6 extends DataBase {

	public DataBase6(File file) {
		super(file);
	}
}
