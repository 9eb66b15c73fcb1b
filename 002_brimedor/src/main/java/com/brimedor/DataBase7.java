package com.brimedor;

import java.io.File;

/**
 * The store of the staff channel's members, under the name NukeChat declares it with.
 */
public class DataBase7 extends DataBase {

	public DataBase7(File file) {
		super(file);
	}
}
