// Stand-in for AndroidX DataStore's shaded protobuf InvalidProtocolBufferException.
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

/**
 * This stub has only a no-argument constructor, while protobuf's exception takes a description.
 */
public class InvalidProtocolBufferException extends IOException {
}
