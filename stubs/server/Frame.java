/*
 * Part of the server STAND-IN (see StandInServer): one message's payload, written with
 * DataOutputStream and taken as bytes for Session.send. Each is its own buffer, so a payload
 * can be built on any session's thread.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Frame extends DataOutputStream {
    Frame() {
        super(new ByteArrayOutputStream());
    }

    byte[] bytes() throws IOException {
        flush();
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
