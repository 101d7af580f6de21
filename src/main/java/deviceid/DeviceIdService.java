/*
 * Binder client interface for a remote service that returns a device id string. asInterface takes
 * an IBinder and returns the in-process implementation when the binder has one. Otherwise it wraps
 * the binder in DeviceIdServiceProxy, which marshals each getDeviceId call into a transaction. The
 * descriptor string used for the local lookup and for the request token must match the one the
 * service expects.
 */
package deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class DeviceIdServiceStub extends Binder implements
            DeviceIdService {
        /**
         * A null binder yields null, so callers must check the result before calling getDeviceId.
         */
        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder
                    .queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            // queryLocalInterface returns an object only when the service lives in the same
            // process, which avoids a round trip through transact.
            if (iInterface != null
                    && iInterface instanceof DeviceIdService) {
                return (DeviceIdService) iInterface;
            }
            return new DeviceIdServiceProxy(binder);
        }


        public static class DeviceIdServiceProxy implements DeviceIdService {
            public IBinder remote;

            public DeviceIdServiceProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String deviceId;
                try {
                    // The token goes first, so the remote side can check that the call targets its
                    // interface. Transaction code 1 selects getDeviceId, and flag 0 makes the call
                    // wait for a reply.
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    remote.transact(1, data, reply,
                            0);
                    // readException rethrows any exception the remote side wrote, before the
                    // string result is read.
                    reply.readException();
                    deviceId = reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return deviceId;
            }
        }
    }
}
