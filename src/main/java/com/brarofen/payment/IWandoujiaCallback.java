/*
 * Defines a binder interface with three calls: done, which takes two strings, and two getters that
 * return a string each. It also holds the Stub that a receiving object extends and the Proxy that
 * a caller uses. A caller turns an IBinder into this interface through asInterface. For a binder
 * in another process, each Proxy method writes the descriptor token and its arguments into a
 * Parcel and sends them under a fixed transaction code. Stub.onTransact checks the token, reads
 * the arguments back in the same order, runs the real method and writes the reply, so the codes,
 * the argument order and the descriptor must agree on both sides.
 */
package com.brarofen.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWandoujiaCallback extends IInterface {
  public abstract class Stub extends Binder implements IWandoujiaCallback {
    /**
     * Token that every outgoing call writes and every incoming call checks with enforceInterface;
     * if the two ends use different strings, the call is rejected.
     */
    private static final String DESCRIPTOR = "com.brarofen.payment.IWandoujiaCallback";

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Proxy and onTransact, so
     * renumbering them on one side only sends calls to the wrong method.
     */
    static final int TRANSACTION_done = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getAppId = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getActionType = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public Stub() {
      // Attaching the descriptor makes queryLocalInterface on this binder return this object, so
      // callers in the same process skip the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IWandoujiaCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A binder that lives in this process returns its local object here; a binder from another
      // process gives null and is wrapped in a new Proxy below.
      android.os.IInterface iin =
          (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IWandoujiaCallback) {
        return ((IWandoujiaCallback) iin);
      }
      return new Proxy(obj);
    }

    @Override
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
        case TRANSACTION_done: {
          // Reads outTradeNo and then result, the same order in which Proxy.done writes them.
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          String _arg1;
          _arg1 = data.readString();
          done(_arg0, _arg1);
          // The empty exception header is still required, because Proxy.done calls readException
          // on the reply.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAppId: {
          data.enforceInterface(DESCRIPTOR);
          String _result = getAppId();
          // The exception header must come before the result string, because the Proxy reads with
          // readException and then readString.
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getActionType: {
          data.enforceInterface(DESCRIPTOR);
          String _result = getActionType();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
      }
      // Codes not handled above go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IWandoujiaCallback {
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

      @Override
      public void done(String outTradeNo, String result) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(outTradeNo);
          _data.writeString(result);
          // Flags 0 make this a blocking two-way call, so the caller waits until the remote done
          // returns.
          mRemote.transact(TRANSACTION_done, _data, _reply, 0);
          // Rethrows an exception that the remote side wrote into the reply; the finally block
          // still recycles both parcels.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String getAppId() throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getAppId, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public String getActionType() throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getActionType, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }

  public void done(String outTradeNo, String result)
      throws android.os.RemoteException;

  public String getAppId()
      throws android.os.RemoteException;

  public String getActionType()
      throws android.os.RemoteException;
}
