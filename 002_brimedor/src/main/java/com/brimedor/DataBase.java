package com.brimedor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store of lines kept in one file, one entry a line: the members of a channel, or a log.
 * Changes stay in memory until save() writes the whole store back.
 */
public class DataBase {

	private final File file;
	private final List<String> values = new ArrayList<String>();

	public DataBase(File file) {
		this.file = file;
	}

	//Reads the file's lines, creating the file when it is missing
	public void load() {
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			values.clear();
			values.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void add(String value) {
		values.add(value);
	}

	//Removes every entry equal to value
	public void remove(String value) {
		values.removeAll(Collections.singleton(value));
	}

	public boolean contains(String value) {
		return values.contains(value);
	}

	public void save() {
		try {
			Files.write(file.toPath(), values, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<String> getValues() {
		return values;
	}
}
