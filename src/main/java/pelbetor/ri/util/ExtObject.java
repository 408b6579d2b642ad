package pelbetor.ri.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialization based object utility methods.
 */
public class ExtObject {

	/**
	 * Returns a deep copy of the object made by serializing and deserializing it.
	 * Returns null for null.
	 * @throws IllegalArgumentException if the object can not be serialized
	 */
	public static Object copy(Object o) {
		if (o == null) {
			return null;
		}
		try {
			// Every object reachable from o must be Serializable; otherwise the IOException
			// becomes an IllegalArgumentException.
			return deserializeObject(serializeObject(o));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Unable to copy " + o.getClass().getName(), e);
		}
	}

	/**
	 * Serializes the object to bytes.
	 */
	public static byte[] serializeObject(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		// Closing flushes the buffered data, and reading the bytes before that could give an
		// incomplete stream.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Deserializes an object from bytes.
	 */
	public static Object deserializeObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
