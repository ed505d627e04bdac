// Stand-in for UpdateAppUtils' UpdateConfig (UpdateAppUtils is not served here; see README).
// The stand-in's dialog does not change with these settings, so they are only kept.
package model;

import java.util.Arrays;
import java.util.List;

public class UpdateConfig {
    public final List<Object> values;

    public UpdateConfig(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, String s1, String s2, int i1,
                        boolean b6, boolean b7, int i2, boolean b8, boolean b9, String s3, int i3) {
        values = Arrays.asList(b1, b2, b3, b4, b5, s1, s2, i1, b6, b7, i2, b8, b9, s3, i3);
    }
}
