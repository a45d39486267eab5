/*
 * Defines the binder interface through which a caller submits a string to a service and registers
 * or unregisters callbacks, together with the Stub a service extends and the Proxy that clients
 * receive. Each Proxy method writes the descriptor token and one argument into a Parcel and sends
 * them under a fixed code. Stub.onTransact checks the token, decodes the argument and calls the
 * implementation. Callbacks travel as raw binders and are turned back into IWandoujiaCallback
 * objects on the receiving side, which lets the service call done, getAppId and getActionType on
 * them across processes.
 */
package com.brarofen.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWandoujiaPaymentService extends IInterface {
  /** Local-side IPC implementation stub class. */
  public abstract class Stub extends Binder implements IWandoujiaPaymentService {
    private static final String DESCRIPTOR = "com.brarofen.payment.IWandoujiaPaymentService";

    /** Construct the stub and attach it to the interface. */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** 
     * Cast an IBinder object into an com.brarofen.payment.IWandoujiaPaymentService interface,
     * generating a proxy if needed.
     */
    public static IWandoujiaPaymentService asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // When the binder is local, this returns the service object itself; otherwise it returns
      // null and the binder is wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IWandoujiaPaymentService))) {
        return ((IWandoujiaPaymentService) iin);
      }
      return new Stub.Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_submit: {
          // Rejects the call unless the token written by the Proxy matches this descriptor.
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          this.submit(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback: {
          data.enforceInterface(DESCRIPTOR);
          IWandoujiaCallback _arg0;
          // The binder read here becomes a callback Proxy when it comes from another process, or
          // the caller's own object when it is local; a null binder gives a null callback, which
          // is passed on unchanged.
          _arg0 = IWandoujiaCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          data.enforceInterface(DESCRIPTOR);
          IWandoujiaCallback _arg0;
          // IWandoujiaCallback.Stub.asInterface builds a new Proxy on every call, so a register
          // and a later unregister for the same remote callback hand the implementation two
          // distinct objects.
          _arg0 = IWandoujiaCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * These values double as the case labels in onTransact and as the codes the Proxy sends, so
     * both ends read from this one place.
     */
    static final int TRANSACTION_submit = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

    private static class Proxy implements IWandoujiaPaymentService {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public void submit(String data) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The string follows the token, which is where onTransact reads it.
          _data.writeString(data);
          mRemote.transact(Stub.TRANSACTION_submit, _data, _reply, 0);
          // The reply carries only the exception header, which is rethrown here if the service
          // wrote one.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void registerCallback(IWandoujiaCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder instead of failing here; what crosses the
          // process boundary is the callback's binder object, not its Java wrapper.
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void unregisterCallback(IWandoujiaCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  public void submit(String data) throws android.os.RemoteException;

  public void registerCallback(IWandoujiaCallback callback) throws RemoteException;

  public void unregisterCallback(IWandoujiaCallback callback) throws RemoteException;
}
