// Stands in for the SDK's native metadata decoder (decodebin): reads a plain "key=value" text file.
package com.caltevan.decodebin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * File format, one "key=value" per line, arrays comma-separated, '#' starts a comment:
 * totalFrame, evs, width, height, stride (defaults to width), iso, exp, rotation, face, imageFormat,
 * isHdr (0/1), and the optional flags enable and mfnrEnable (0/1). Fields parsed before a failure
 * keep their values; arrays are never null and hold at least one element.
 */
public class NativeLib {
    public static class MetaData {
        public int totalFrame;
        public int[] evs = {0};
        public int stride;
        public int width;
        public int height;
        public int[] iso = {0};
        public int[] exp = {0};
        public int rotation;
        public int[] face = {0};
        public int imageFormat;
        public boolean isHdr;
    }

    /** Returns 0, or -48 (open), -49 (format), -50 (totalFrame), -51 (enable), -52 (HDR EV), -53 (MFNR enable), -54 (EV). */
    public static int decodeBin(String metaFile, MetaData out) {
        Map<String, String> values = new HashMap<>();
        if (metaFile == null) {
            return -48;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(metaFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 1) {
                    return -49;
                }
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            return -48;
        }
        try {
            out.width = Integer.parseInt(values.get("width"));
            out.height = Integer.parseInt(values.get("height"));
            out.stride = Integer.parseInt(values.getOrDefault("stride", values.get("width")));
            out.totalFrame = Integer.parseInt(values.getOrDefault("totalFrame", "0"));
            out.rotation = Integer.parseInt(values.getOrDefault("rotation", "0"));
            out.imageFormat = Integer.parseInt(values.getOrDefault("imageFormat", "17"));
            out.isHdr = "1".equals(values.get("isHdr"));
            out.evs = ints(values.getOrDefault("evs", "0"));
            out.iso = ints(values.getOrDefault("iso", "0"));
            out.exp = ints(values.getOrDefault("exp", "0"));
            out.face = ints(values.getOrDefault("face", "0"));
        } catch (NumberFormatException e) {
            return -49;
        }
        if (out.width <= 0 || out.height <= 0 || out.stride < out.width) {
            return -49;
        }
        if (out.totalFrame < 1) {
            return -50;
        }
        if (!isFlag(values.get("enable"))) {
            return -51;
        }
        if (out.isHdr && allEqual(out.evs)) {
            return -52;
        }
        if (!isFlag(values.get("mfnrEnable"))) {
            return -53;
        }
        return out.evs.length == out.totalFrame ? 0 : -54;
    }

    private static boolean isFlag(String value) {
        return value == null || value.equals("0") || value.equals("1");
    }

    private static boolean allEqual(int[] values) {
        for (int value : values) {
            if (value != values[0]) {
                return false;
            }
        }
        return true;
    }

    private static int[] ints(String text) {
        String[] parts = text.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
