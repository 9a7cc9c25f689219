/*
 * Chainable encoding of a long or an object under a FieldDescriptor; each call returns an Encoder
 * for the next call.
 */
package app.encoding;

import java.io.IOException;

public interface Encoder {
    Encoder encodeLong(FieldDescriptor fd, long value) throws IOException;
    Encoder encodeObject(FieldDescriptor fd, Object obj) throws IOException;
}
