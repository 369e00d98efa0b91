/*
 * Converts File values to their path String and back with the File constructor. Null passes
 * through unchanged both ways, and the getters report the File/String pair.
 */
package com.jalnono.activeandroid.serializer;

import java.io.File;

public final class FileSerializer extends TypeSerializer {
	@Override
	public Class<?> getDeserializedType() {
		return File.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public String serialize(Object data) {
		return data == null ? null : ((File) data).toString();
	}

	@Override
	public File deserialize(Object data) {
		return data == null ? null : new File((String) data);
	}
}
