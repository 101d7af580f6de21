// Stand-in for the MSA (China Mobile Security Alliance) OAID supplier
// (com.bun.miitmdid.interfaces.IdSupplier), which no registry serves.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
