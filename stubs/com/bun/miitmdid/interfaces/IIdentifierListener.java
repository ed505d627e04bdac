// Stand-in for the MSA device id SDK's listener (the MSA SDK is not served here; see README).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
