/*
 * Wraps a given IBinder as an IInterface and returns it from asBinder; the string argument is not
 * stored.
 */
package com.google.android.gms.internal.phenotype;

import android.os.IBinder;
import android.os.IInterface;

public class PhenotypeBinder implements IInterface {
    public final IBinder binder;

    public PhenotypeBinder(IBinder iBinder, String str) {
        this.binder = iBinder;
    }

    public IBinder asBinder() {
        return this.binder;
    }
}
