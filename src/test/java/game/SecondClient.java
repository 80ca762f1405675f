/*
 * Drives a second game connection by hand over a plain socket to the emulator's server, for tests
 * that need another player. login opens a client, sends the LOGIN frame and checks its reply. send
 * writes frames, and next reads frames until one has the wanted command, parking the others in
 * pending so a later next can still find them. Callers close the socket when done.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: a second player, a plain socket client of the stand-in speaking the game's frame
 * format (byte command, unsigned short length, payload), for the jobs that need another player
 * (a room, a battle). The test plays it by hand: it sends what the game's Network would send.
 */
final class SecondClient {

    private final Socket socket;

    private final DataOutputStream output;

    private final DataInputStream input;

    /** Frames read but not yet taken: command byte at [0], the payload after it. */
    private final List<byte[]> pending = new ArrayList<byte[]>();

    SecondClient() throws IOException {
        socket = new Socket("127.0.0.1", Emulator.server.gamePort());
        // The timeout applies to each blocking read, so a read in next that gets no data for ten
        // seconds throws SocketTimeoutException, an IOException. next as a whole can run longer
        // while unwanted frames keep arriving.
        socket.setSoTimeout(10000);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
    }

    /** Logs in and waits for the login reply. */
    static SecondClient login(String user, String password) throws IOException {
        SecondClient client = new SecondClient();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // writeUTF puts a two-byte length before each string, so the payload holds two
        // length-prefixed strings, user then password.
        d.writeUTF(user);
        d.writeUTF(password);
        client.send(Network.LOGIN, bytes.toByteArray());
        // Only a first reply byte of 0 counts as accepted; any other value throws.
        if (client.next(Network.LOGIN).readByte() != 0) {
            throw new IOException("login refused: " + user);
        }
        return client;
    }

    /** Sends one frame. */
    synchronized void send(byte command, byte[] payload) throws IOException {
        output.writeByte(command);
        // The length goes out as 16 bits, so a payload must stay within 65535 bytes, the most that
        // readUnsignedShort can express.
        output.writeShort(payload.length);
        output.write(payload);
        output.flush();
    }

    /** The payload of the next frame of this command (others are kept for later); fails after ten seconds. */
    DataInputStream next(byte command) throws IOException {
        // Parked frames are searched first, oldest first, so a frame that arrived while waiting
        // for another command is returned before the socket is read again.
        for (int i = 0; i < pending.size(); i++) {
            if (pending.get(i)[0] == command) {
                return payload(pending.remove(i));
            }
        }
        while (true) {
            byte got = input.readByte();
            // The buffer holds the command byte plus the payload: a command with a 3-byte payload
            // gives a 4-byte frame, with the payload at indexes 1 to 3.
            byte[] frame = new byte[1 + input.readUnsignedShort()];
            frame[0] = got;
            input.readFully(frame, 1, frame.length - 1);
            if (got == command) {
                return payload(frame);
            }
            pending.add(frame);
        }
    }

    private static DataInputStream payload(byte[] frame) {
        // Offset 1 skips the command byte, and a frame with an empty payload gives a stream
        // already at its end.
        return new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
    }

    void close() throws IOException {
        socket.close();
    }
}
