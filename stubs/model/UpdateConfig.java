// Stand-in for UpdateAppUtils' UpdateConfig (UpdateAppUtils is not served here; see README).
// The stand-in's dialog does not change with these settings, so none is kept.
package model;

public class UpdateConfig {
    public UpdateConfig(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, String s1, String s2, int i1,
                        boolean b6, boolean b7, int i2, boolean b8, boolean b9, String s3, int i3) {
    }
}
