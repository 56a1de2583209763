/*
 * Reads an entire InputStream into a String, decoding it with the shared Encodings.charset.
 * Characters are copied in chunks of up to 4096 into a StringWriter, which is then turned into the
 * returned text. Checked exceptions leave the method unchecked through sneakyThrow, and the static
 * counters change on each pass.
 */
package app.tango.o;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public final class StreamUtils {
    // Rolling counters; their parity decides the guarded branches.
    private static int primaryCounter = 1;
    private static int secondaryCounter;

    public static String readAll(InputStream inputStream) {
        try {
            StringWriter writer = new StringWriter();
            InputStreamReader isr = new InputStreamReader(inputStream, Encodings.charset);
            char[] buffer = new char[4096];
            int start = primaryCounter;
            // This is start+31 stored modulo 128, because (a^b)+((a&b)<<1) equals a+b.
            secondaryCounter = ((start ^ 31) + ((start & 31) << 1)) % 128;
            int read;
            // read() returns -1 at end of stream, which is mapped to '[' to stop the loop; any
            // other count maps to ' ' and the loop continues.
            while (((read = isr.read(buffer)) != -1 ? ' ' : '[') != '[') {
                int current = primaryCounter;
                secondaryCounter = ((((current | 78) << 1) - (current ^ 78)) - 1) % 128;
                // Only the first read characters are written, because a chunk can fill only part
                // of the buffer.
                writer.write(buffer, 0, read);
                int updated = secondaryCounter;
                primaryCounter = ((updated ^ 63) + ((updated & 63) << 1)) % 128;
            }
            String text = writer.toString();
            int last = secondaryCounter;
            int step = (last & 101) + (last | 101);
            primaryCounter = step % 128;
            if (step % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            return text;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
