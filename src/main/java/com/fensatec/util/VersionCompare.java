package com.fensatec.util;

public class VersionCompare {
    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
     * For example "1.2" equals "1.2.0", and "1.10.0" is newer than "1.9.9".
     *
     * @return a negative number when a is older than b, 0 when equal, a positive number when newer
     */
    public static int compare2(String a, String b) {
        // null counts as having no parts, so null, "" and "0" all compare equal.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                // The result is exactly -1 or 1 at the first differing part; later parts are not
                // read.
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            // A part too large for an int also counts as 0, like "1a".
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
