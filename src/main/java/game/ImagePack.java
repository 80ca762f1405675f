/*
 * Reads a pack of named PNG blobs into a table of raw bytes, once, at construction. An image is
 * decoded only when getImage asks for it, so each call makes a new Image. Both constructors
 * swallow read failures and keep whatever entries were read before the failure.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A bundle of named images read from one stream: a resource (new ImagePack("/gui/gui")) or bytes
 * the server sent. The layout is: short count, then per entry its name (writeUTF), an int length
 * and that many bytes of a PNG. getImage gives null for a name the pack does not hold, or when
 * the pack could not be read.
 */
public final class ImagePack {

    private final Hashtable entries = new Hashtable();

    public ImagePack(String resource) {
        InputStream in = null;
        try {
            in = ImagePack.class.getResourceAsStream(resource);
            // getResourceAsStream gives null for a missing resource, which leaves the pack empty.
            if (in != null) {
                read(new DataInputStream(in));
            }
        } catch (IOException e) {
        } finally {
            // The stream is closed whether the read finished or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public ImagePack(byte[] data) {
        if (data != null) {
            try {
                read(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (IOException e) {
            }
        }
    }

    private void read(DataInputStream in) throws IOException {
        // readShort is signed, so a count above 32767 reads as negative and the loop reads
        // nothing.
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            // A repeated name replaces the bytes of the earlier entry.
            entries.put(name, bytes);
        }
    }

    public Image getImage(String name) {
        byte[] bytes = (byte[]) entries.get(name);
        // An unknown name gives null bytes, and fromBytes turns them into a null image.
        return Images.fromBytes(bytes);
    }
}
