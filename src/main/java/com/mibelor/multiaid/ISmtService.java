package com.mibelor.multiaid;

import android.os.IBinder;
import android.os.IInterface;

/** The interface of the bound SmtServService. */
public interface ISmtService {

    abstract class Stub {
        public static final String DESCRIPTOR = "com.mibelor.multiaid.ISmtService";

        /** The service's local object when it runs in this process, else a handle on the binder. */
        public static ISmtService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISmtService) {
                return (ISmtService) local;
            }
            return new ISmtService() {
            };
        }
    }
}
