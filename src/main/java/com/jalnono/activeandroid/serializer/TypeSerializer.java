/*
 * Contract for converting values between a deserialized type and a serialized type, each reported
 * by its getter.
 */
package com.jalnono.activeandroid.serializer;

public abstract class TypeSerializer {
	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);
	
	public abstract Object deserialize(Object data);
}
