/*
 * Hashes a file's full contents with a MessageDigest from the given DigestFactory, reading through
 * a DigestInputStream in 4096-byte chunks and returning the digest bytes. Any error, checked or
 * not, escapes through sneakyThrow.
 */
package app.tango.o;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class FileDigest {

    private static int stateA = 0;
    private static int stateB = 1;

    public static byte[] compute(DigestFactory digester, File file) {
        try {
            FileInputStream fileStream = new FileInputStream(file);
            MessageDigest digest = digester.newDigest();
            InputStream digestStream = new DigestInputStream(fileStream, digest);
            byte[] buffer = new byte[4096];
            int b0 = stateB;
            // The bit expression equals stateB + 15: stateB 1 gives (17 << 1) - 17 - 1 = 16, so
            // stateA becomes 16.
            int k0 = ((b0 | 0x10) << 1) - (b0 ^ 0x10) - 1;
            stateA = k0 % 128;
            int k1 = k0 % 2;
            // Read the whole file so the digest sees every byte.
            while (digestStream.read(buffer) != -1) {}
            int a0 = stateA;
            // Works out to stateA + 0x4a - 1, that is stateA + 73.
            int k2 = (a0 ^ 0x4a) + ((a0 & 0x4a) << 1) - 1;
            stateB = k2 % 128;
            int k3 = k2 % 2;
            digestStream.close();
            byte[] result = digest.digest();
            int a1 = stateA;
            int xor = a1 & ~0x43 | ~a1 & 0x43;
            int carry = -(-((a1 & 0x43) << 1));
            // xor and carry add up to stateA + 0x43, that is stateA + 67.
            int k4 = (xor ^ carry) + ((carry & xor) << 1);
            stateB = k4 % 128;
            int k5 = k4 % 2;
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
