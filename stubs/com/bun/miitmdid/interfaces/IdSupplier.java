// Stand-in for the MSA device id SDK's IdSupplier (the MSA SDK is not served here; see README).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
