/*
 * Converts UUID values to their String form and back with UUID.fromString, which throws on a
 * malformed string. Null passes through unchanged both ways, and the getters report UUID/String.
 */
package com.jalnono.activeandroid.serializer;

import java.util.UUID;

public final class UUIDSerializer extends TypeSerializer {
	@Override
	public Class<?> getDeserializedType() {
		return UUID.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public String serialize(Object data) {
		return data == null ? null : ((UUID) data).toString();
	}

	@Override
	public UUID deserialize(Object data) {
		return data == null ? null : UUID.fromString((String) data);
	}
}
