/*
 * Encodes objects with encoders looked up by class. A Builder collects the class-to-encoder
 * mappings, and build copies them into an immutable-by-use ObjectEncoder, so later registrations
 * on the Builder do not reach an encoder that is already built. Each encode call hands the object
 * to a fresh ObjectWriter together with both maps and the fallback encoder. If no other encoder is
 * set, the fallback throws EncodingException naming the value's class.
 */
package codec;

import app.encoding.DataEncoder;
import app.encoding.EncodingException;
import app.encoding.config.EncoderModule;
import app.encoding.config.EncoderRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectEncoder {
	private final Map encoders;
	private final Map typeEncoders;
	private final DataEncoder fallbackEncoder;
	
	ObjectEncoder(final Map encoders, final Map typeEncoders, final DataEncoder fallbackEncoder) {
		this.encoders = encoders;
		this.typeEncoders = typeEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public void encode(final Object object, final OutputStream outputStream) throws IOException {
		// A new writer per call means no writer state is shared between encodings.
		new ObjectWriter(outputStream, this.encoders, this.typeEncoders, this.fallbackEncoder).encode(object);
	}
	
	public byte[] encodeToBytes(final Object object) {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			this.encode(object, byteArrayOutputStream);
		} catch (IOException ex) {}
		return byteArrayOutputStream.toByteArray();
	}
	
	public static final class Builder implements EncoderRegistry {
		/**
		 * Default fallback: it fails with the canonical class name of the value it cannot encode.
		 */
		private static final DataEncoder throwingEncoder = (value, encoder) -> {
			throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
		};
		private final Map encoders;
		private final Map typeEncoders;
		private DataEncoder fallbackEncoder;
		
		public Builder() {
			this.encoders = new HashMap();
			this.typeEncoders = new HashMap();
			this.fallbackEncoder = Builder.throwingEncoder;
		}
		
		public ObjectEncoder build() {
			// The maps are copied, so later calls to registerEncoder on this Builder leave the
			// built encoder unchanged.
			return new ObjectEncoder(new HashMap(this.encoders), new HashMap(this.typeEncoders), this.fallbackEncoder);
		}
		
		public Builder registerModule(final EncoderModule encoderModule) {
			// The module registers its encoders through this Builder's registry methods.
			encoderModule.configure(this);
			return this;
		}
		
		@Override
		public Builder registerEncoder(final Class clazz, final DataEncoder dataEncoder) {
			this.encoders.put(clazz, dataEncoder);
			// Registering a class here removes any typeEncoders entry for it, so this call leaves
			// that class in only one map; a repeated registration replaces the earlier encoder.
			this.typeEncoders.remove(clazz);
			return this;
		}
	}
}
