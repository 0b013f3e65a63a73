/*
 * Declares a binder interface with ten remote calls, plus the stub/proxy pair that carries those
 * calls between processes. A caller turns an IBinder into the interface with Stub.asInterface.
 * That returns a registered local object, or else a Proxy2 that writes the interface token and
 * arguments into a Parcel, sends them under a fixed transaction code and reads the reply. On the
 * service side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes the result back. Proxy and stub must agree on every code, argument
 * order and reply type.
 */
package melrelor.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface BankService
        extends IInterface {
    public abstract String getConfig(String paramString) throws RemoteException;

    public abstract Map queryMap(String paramString1, String paramString2) throws RemoteException;

    public abstract boolean isReady() throws RemoteException;

    public abstract byte[] encryptData(byte[] data) throws RemoteException;

    public abstract byte[] signData(byte[] data, String paramString)
            throws RemoteException;

    public abstract boolean isInitialized() throws RemoteException;

    public abstract boolean isSupported(String paramString) throws RemoteException;

    public abstract byte[] decryptData(byte[] data) throws RemoteException;

    public abstract String getVersion() throws RemoteException;

    public abstract String getSerialNumber() throws RemoteException;

    /**
     * Extended by service implementations. Because it is both a Binder and a BankService,
     * asInterface can return a local instance without wrapping it in a proxy.
     */
    public static abstract class Stub
            extends Binder
            implements BankService {
        public static BankService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when this binder has one registered under
            // this descriptor.
            IInterface localInterface = binder.queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            if ((localInterface != null) && ((localInterface instanceof BankService))) {
                return (BankService) localInterface;
            }
            // Any other binder, including one from another process, is wrapped in a proxy that
            // parcels every call.
            return new Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Unknown codes go to Binder's default handling. Code 10 has an empty case, so it
            // falls out of the switch to the serial-number handling after it.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // The interface query is answered with the descriptor and needs no token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    return true;
                case 1:
                    // enforceInterface rejects a parcel whose token does not match the descriptor
                    // before any argument is read.
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    byte[] encryptData = encryptData(data.createByteArray());
                    // writeNoException must come before the result, because the proxy's
                    // readException reads that header first.
                    reply.writeNoException();
                    reply.writeByteArray(encryptData);
                    return true;
                case 2:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    byte[] decryptData = decryptData(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(decryptData);
                    return true;
                case 3:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    String config = getConfig(data.readString());
                    reply.writeNoException();
                    reply.writeString(config);
                    return true;
                case 4:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result = isReady();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result2 = isInitialized();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // The two strings are read in the order the proxy writes them.
                    Map queryMap = queryMap(data.readString(), data.readString());
                    reply.writeNoException();
                    // writeMap and readHashMap need the map's contents to be types that Parcel can
                    // write and read.
                    reply.writeMap(queryMap);
                    return true;
                case 7:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // The byte array comes first and the string second, matching Proxy2.signData.
                    byte[] signData = signData(data.createByteArray(), data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(signData);
                    return true;
                case 8:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result3 = isSupported(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case 10:

            }
            // Reached only for code 10, because every other code returns inside the switch.
            data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            String serialNumber = getSerialNumber();
            reply.writeNoException();
            reply.writeString(serialNumber);
            return true;
        }

        /**
         * Client side: holds the remote binder and turns each call into one synchronous transact
         * with flags 0.
         */
        private static final class Proxy2
                implements BankService {
            private IBinder remote;

            @Override
            public final byte[] decryptData(byte[] data)
                    throws RemoteException {
                // Every proxy method follows the same steps: token, arguments, transact with this
                // method's code, readException, then read the result. The finally block returns
                // both pooled parcels even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    remote.transact(2, _data, _reply, 0);
                    // Rethrows an exception that the service reported in the reply instead of
                    // reading data.
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] encryptData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    // Code 1 must match the encrypt case in onTransact.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getConfig(String paramString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(paramString);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // Sends only the token; onTransact handles code 10 after the switch.
                    remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isInitialized() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isSupported(String paramString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(paramString);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Map queryMap(String paramString1, String paramString2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(paramString1);
                    _data.writeString(paramString2);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // The proxy's class loader is used to read the map's contents.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] signData(byte[] data, String paramString)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    _data.writeString(paramString);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped binder, so the proxy can be handed back to Binder APIs.
                return remote;
            }

            /**
             * Created only by asInterface.
             */
            Proxy2(IBinder remote) {
                this.remote = remote;
            }
        }
    }
}
