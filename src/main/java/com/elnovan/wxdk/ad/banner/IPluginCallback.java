/*
 * Defines a binder interface with a single callback that carries an int plugin id and an optional
 * PluginResult across processes. Stub receives incoming transactions, unpacks the arguments and
 * calls callback; asInterface gives callers either that local Stub or a Proxy that packs the same
 * arguments into a Parcel. Both sides must agree on DESCRIPTOR, TRANSACTION_callback and the write
 * order: id, a 1/0 presence flag, then the parcelable. When the remote reports it did not handle
 * the call, Proxy falls back to a process-wide default implementation set through setDefaultImpl.
 */
package com.elnovan.wxdk.ad.banner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** @noinspection RedundantModifier*/
public interface IPluginCallback extends android.os.IInterface {
    /**
     * 插件回调
     */
    public void callback(int pluginId, PluginResult result) throws RemoteException;
    /** Default implementation for IPluginCallback. */
    class Default implements IPluginCallback {
        /**
         * Does nothing, so it can serve as a harmless target for setDefaultImpl.
         */
        @Override
        public void callback(int pluginId, PluginResult result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // It is not backed by any binder, so there is nothing to return.
            return null;
        }
    }
    /** Local-side IPC implementation stub class. */
    /** @noinspection RedundantModifier*/
    abstract class Stub extends Binder implements IPluginCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.galtenor.kxqp.sdk.aidl.IPluginAidlInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the interface lets queryLocalInterface(DESCRIPTOR) return this object
            // when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPluginCallback interface,
         * generating a proxy if needed.
         */
        public static IPluginCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process this yields the Stub itself, so calls skip parceling; for a
            // remote binder it yields null and a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginCallback))) {
                return ((IPluginCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query with the same string the Proxy writes
                // as its token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_callback:
                {
                    // Throws if the caller's interface token differs, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    PluginResult _arg1;
                    // Reads the presence flag the Proxy wrote: nonzero means a PluginResult
                    // follows, zero means the callback receives null.
                    if ((0 != data.readInt())) {
                        _arg1 = PluginResult.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.callback(_arg0, _arg1);
                    // Marks the reply as successful so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Codes other than the two above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPluginCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 插件回调
             */
            @Override
            public void callback(int pluginId, PluginResult result) throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pluginId);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that waits for the reply parcel to be
                    // filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_callback, _data, _reply, 0);
                    // A false status means the remote did not handle the code; the default
                    // implementation then runs locally and the reply is never read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().callback(pluginId, result);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so a single fallback is shared by every Proxy instance.
             */
            public static IPluginCallback sDefaultImpl;
        }

        /**
         * First user-defined transaction code; the Proxy sends it and onTransact matches on it.
         */
        static final int TRANSACTION_callback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * May succeed only once: a second call after a non-null impl was stored throws, and a null
         * impl leaves the field unset and returns false.
         */
        public static boolean setDefaultImpl(IPluginCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPluginCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

}
