// Runs the jetifier (jetifier-processor) over jars that still name the Android support library, as the
// original Gradle build did: each IN.jar is written as OUT.jar with its references rewritten to AndroidX.
// Usage (run by build/android.sh): java -cp JETIFIER_JARS build/Jetify.java IN.jar OUT.jar [IN.jar OUT.jar ...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) {
        // A LinkedHashSet keeps the pairs in the order they are given on the command line.
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Arguments are read as input, output pairs, so three arguments give one mapping and the
        // last one is ignored; a single argument gives no mapping at all.
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        // The processor uses the jetifier's default support-to-AndroidX config, and the positional
        // flags are passed as they stand.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // Every pair is transformed in this one call, after all of them have been collected.
        processor.transform2(mappings, true, false);
    }
}
