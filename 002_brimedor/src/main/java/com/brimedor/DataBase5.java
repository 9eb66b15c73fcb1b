package com.brimedor;

import java.io.File;

/**
 * The store of the helpme channel's members, under the name NukeChat declares it with.
 */
public class DataBase5 extends DataBase {

	public DataBase5(File file) {
		super(file);
	}
}
