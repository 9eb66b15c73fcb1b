package com.brimedor;

import java.io.File;

/**
 * The store of the kick log, under the name NukeChat declares it with.
 */
public class DataBase2 extends DataBase {

	public DataBase2(File file) {
		super(file);
	}
}
