package melrelor.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder interface whose descriptor string must match on both sides. Stub and Proxy2 must agree on
 * each transaction code (1 to 10) and on the order in which arguments and results are written.
 */
public interface BankService
        extends IInterface {
    public abstract String getConfig(String paramString) throws RemoteException;

    public abstract Map queryMap(String paramString1, String paramString2) throws RemoteException;

    public abstract boolean isReady() throws RemoteException;

    public abstract byte[] encryptData(byte[] paramArrayOfByte) throws RemoteException;

    public abstract byte[] signData(byte[] paramArrayOfByte, String paramString)
            throws RemoteException;

    public abstract boolean isInitialized() throws RemoteException;

    public abstract boolean isSupported(String paramString) throws RemoteException;

    public abstract byte[] decryptData(byte[] paramArrayOfByte) throws RemoteException;

    public abstract String getVersion() throws RemoteException;

    public abstract String getSerialNumber() throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements BankService {
        /**
         * Returns null for a null binder. A binder from the same process yields the local object,
         * so calls skip parceling. Any other binder is wrapped in Proxy2.
         */
        public static BankService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            if ((localIInterface != null) && ((localIInterface instanceof BankService))) {
                return (BankService) localIInterface;
            }
            return new Proxy2(paramIBinder);
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            switch (paramInt1) {
                default:
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
                // This code equals IBinder.INTERFACE_TRANSACTION. It replies with the descriptor
                // and does not check an interface token.
                case 1598968902:
                    paramParcel2.writeString("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    return true;
                case 1:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from the descriptor, so a wrong caller never reaches encryptData.
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    byte[] encryptData = encryptData(paramParcel1.createByteArray());
                    // writeNoException must come before the result, because the proxy calls
                    // readException before reading the payload.
                    paramParcel2.writeNoException();
                    paramParcel2.writeByteArray(encryptData);
                    return true;
                case 2:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    byte[] decryptData = decryptData(paramParcel1.createByteArray());
                    paramParcel2.writeNoException();
                    paramParcel2.writeByteArray(decryptData);
                    return true;
                case 3:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    String config = getConfig(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    paramParcel2.writeString(config);
                    return true;
                case 4:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result = isReady();
                    paramParcel2.writeNoException();
                    // Booleans travel as int 1 or 0. The proxy treats any nonzero value as true.
                    paramParcel2.writeInt(_result ? 1 : 0);
                    return true;
                case 5:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result2 = isInitialized();
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(_result2 ? 1 : 0);
                    return true;
                case 6:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // The two strings are read in the order queryMap in Proxy2 writes them.
                    Map queryMap = queryMap(paramParcel1.readString(), paramParcel1.readString());
                    paramParcel2.writeNoException();
                    // Every map key and value must be a type Parcel can write, or writeMap throws.
                    paramParcel2.writeMap(queryMap);
                    return true;
                case 7:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // The byte array comes first, then the string, matching signData in Proxy2.
                    byte[] signData = signData(paramParcel1.createByteArray(), paramParcel1.readString());
                    paramParcel2.writeNoException();
                    paramParcel2.writeByteArray(signData);
                    return true;
                case 8:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    boolean _result3 = isSupported(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(_result3 ? 1 : 0);
                    return true;
                case 9:
                    paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    String version = getVersion();
                    paramParcel2.writeNoException();
                    paramParcel2.writeString(version);
                    return true;
                // Case 10 has no body and falls out of the switch. Every other case returns, so
                // only code 10 reaches the code below.
                case 10:

            }
            paramParcel1.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            String serialNumber = getSerialNumber();
            paramParcel2.writeNoException();
            paramParcel2.writeString(serialNumber);
            return true;
        }

        /**
         * Each call obtains two parcels and writes the token, then the arguments. It transacts,
         * rethrows any remote exception, then reads the result. Both parcels are recycled in
         * finally, even when transact throws.
         */
        private static final class Proxy2
                implements BankService {
            private IBinder remote;

            @Override
            public final byte[] decryptData(byte[] paramArrayOfByte)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeByteArray(paramArrayOfByte);
                    // Flag 0 makes the call synchronous: the caller blocks until the reply parcel
                    // is filled.
                    remote.transact(2, localParcel1, localParcel2, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise the
                    // result follows.
                    localParcel2.readException();
                    byte[] arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    // The result is copied out before recycling, so the parcels go back to the
                    // pool safely.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final byte[] encryptData(byte[] paramArrayOfByte) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeByteArray(paramArrayOfByte);
                    remote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    byte[] arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final String getConfig(String paramString) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeString(paramString);
                    remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final String getSerialNumber() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // No arguments follow the token; only the code selects the call.
                    remote.transact(10, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(9, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final boolean isInitialized() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(5, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    boolean bool = localParcel2.readInt() != 0;
                    return bool;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    remote.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    boolean bool = localParcel2.readInt() != 0;
                    return bool;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final boolean isSupported(String paramString) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeString(paramString);
                    remote.transact(8, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    boolean bool = localParcel2.readInt() != 0;
                    return bool;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final Map queryMap(String paramString1, String paramString2) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    remote.transact(6, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    // Map values are unparcelled with Proxy2's class loader, so any custom value
                    // class must be loadable from it.
                    HashMap localHashMap = localParcel2.readHashMap(getClass().getClassLoader());
                    return localHashMap;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final byte[] signData(byte[] paramArrayOfByte, String paramString)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    localParcel1.writeByteArray(paramArrayOfByte);
                    localParcel1.writeString(paramString);
                    remote.transact(7, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    byte[] arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            Proxy2(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }
        }
    }
}
