// Stand-in for Apache Tika's ExternalParser with its metadata-extraction thread body.
package org.apache.tika.parser.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.metadata.Metadata;

public class ExternalParser {
    private Map<Pattern, String> metadataPatterns = Collections.emptyMap();

    /** A pattern mapped to a name sets that name to group 1; mapped to null or "", group 1 names group 2. */
    public void setMetadataExtractionPatterns(Map<Pattern, String> patterns) {
        metadataPatterns = patterns;
    }

    /** Reads the external tool's output line by line and sets the metadata its patterns find; closes the stream. */
    public static void extractMetadata(ExternalParser parser, InputStream stream, Metadata metadata) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (Map.Entry<Pattern, String> entry : parser.metadataPatterns.entrySet()) {
                    Matcher m = entry.getKey().matcher(line);
                    if (m.find()) {
                        if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                            metadata.add(entry.getValue(), m.group(1));
                        } else {
                            metadata.add(m.group(1), m.group(2));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The tool's output ends here; what was read is kept.
        }
    }
}
