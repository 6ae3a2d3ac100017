// Stand-in for the car (a BLE peripheral, a device that can't be had here): it answers the key SDK's
// BLE protocol as the SDK's own classes define it (12-byte header of BleDataReceiver/BleWholeProtocol),
// keeps its lock, trunk and window state, and refuses a command the key's kpre does not permit.
// It sits where the SDK's BLE layer meets the Android Bluetooth API (BleManager's Peripheral seam);
// the data-type codes and command values are this build's own table (see BleWholeProtocol's beans):
//   0x20/0x21 vehicle command, body = command value (short): 11100 lock, 11101 unlock,
//   11102 flash, 11103 trunk, 11104 window open, 11105 window close;
//   answer body = result (4 received, then 0 executed or 2 refused), reason, status bytes;
//   0x40 status push, body = 0, locked, trunkOpen, windowsOpen;
//   0x10 bind activate, body = VIN length, VIN, phone: answer 0 + a fresh 16-byte challenge (1 for another VIN);
//   0x11 bind verify, body = VIN length, VIN, the key server's signature (Base64, SHA256withECDSA over
//   "VIN:challenge hex") checked with the server's public key the car is provisioned with: answer 0 + the
//   challenge, or 2.
// Pairing: the car accepts the pair code pairCode(address, VIN) that the phone enters when bonding.
// kpre: as the app builds it (BluetoothFeatureHelper.permissionFromMask), the hex digit before "0000000300" is the
//   permission mask the app shows: 1 lock/unlock, 2 trunk, 4 flash, 8 windows.
package vehicle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.components.dependence.bluetooth.ble.BleManager;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

public final class VehicleStandIn implements BleManager.Peripheral {
    /** Where the car's answers go (the phone's notify characteristic). */
    public interface Radio {
        void notify(byte[] data);
    }

    /** The car's telematics link to the vehicle service: it reports the car's state after each command. */
    public interface Telematics {
        void report(String vin, boolean locked, boolean trunkOpen, boolean windowsOpen);
    }

    public static final byte CODE_COMMAND = 0x20;
    public static final byte CODE_PKI_COMMAND = 0x21;
    public static final byte CODE_STATUS = 0x40;
    public static final byte CODE_BIND_ACTIVATE = 0x10;
    public static final byte CODE_BIND_VERIFY = 0x11;

    private final String vin;
    private final String name;
    private final String address;
    private long kpre;
    private boolean locked = true;
    private boolean trunkOpen;
    private boolean windowsOpen;
    private int flashes;
    private PublicKey keyServer;
    private byte[] challenge;
    private boolean activated;
    private BluetoothDevice device;
    private int scans;
    private Telematics telematics;

    public VehicleStandIn(String vin, String name, String address, long kpre) {
        this.vin = vin;
        this.name = name;
        this.address = address;
        this.kpre = kpre;
    }

    /** The key server's public key, which checks the activations it signs. */
    public VehicleStandIn provision(PublicKey keyServer) {
        this.keyServer = keyServer;
        return this;
    }

    /** The vehicle service the car reports its state to. */
    public VehicleStandIn reportTo(Telematics telematics) {
        this.telematics = telematics;
        return this;
    }

    public boolean isActivated() { return activated; }

    /** How often a phone's scan saw the car advertise. */
    public int getScans() { return scans; }

    /** Whether the pin the phone entered when bonding is this car's pair code. */
    public boolean acceptsPin(byte[] pin) {
        return pin != null && pairCode(address, vin).equals(new String(pin, StandardCharsets.US_ASCII));
    }

    @Override
    public BluetoothDevice device() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return device;
    }

    @Override
    public String name() {
        scans++;
        return name;
    }

    @Override
    public boolean accepts(BluetoothDevice device) {
        return device != null && address.equalsIgnoreCase(device.getAddress());
    }

    /** The pair-status characteristic: 0x81 when bonded with the phone, empty before. */
    @Override
    public byte[] read(String serviceUuid, String characteristicUuid) {
        if (!BleManager.PAIR_STATUS_UUID.equals(characteristicUuid)) {
            return null;
        }
        return device().getBondState() == BluetoothDevice.BOND_BONDED ? new byte[]{(byte) 0x81} : new byte[0];
    }

    /** Answers come back on the main thread through the phone's notify characteristic. */
    @Override
    public void write(BluetoothDevice device, byte[] data) {
        onWrite(data, answer -> new Handler(Looper.getMainLooper()).post(() -> BleManager.getInstance().onNotify(address, answer)));
    }

    public String getVin() { return vin; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public boolean isLocked() { return locked; }
    public boolean isTrunkOpen() { return trunkOpen; }
    public boolean isWindowsOpen() { return windowsOpen; }
    public int getFlashes() { return flashes; }

    /** The key the car now honours (the key server provisions it with the holder's kpre). */
    public void setKpre(long kpre) { this.kpre = kpre; }

    /** The pair code the car expects: six digits from its address and VIN. */
    public static String pairCode(String address, String vin) {
        long h = 0;
        for (char c : (address + vin).toCharArray()) {
            h = (h * 31 + c) % 1_000_003L;
        }
        return String.valueOf(100000 + h % 900000);
    }

    static int permissionMask(long kpre) {
        return kpre <= 0 ? 0 : (int) (kpre >>> 40);
    }

    static int requiredMask(int command) {
        switch (command) {
            case 11100: case 11101: return 1;
            case 11103: return 2;
            case 11102: return 4;
            case 11104: case 11105: return 8;
            default: return -1;
        }
    }

    /** One whole message written by the phone. */
    public void onWrite(byte[] data, Radio radio) {
        if (data == null || data.length < 12) return;
        byte code = data[0];
        if (code == CODE_BIND_ACTIVATE || code == CODE_BIND_VERIFY) {
            bind(data, radio);
            return;
        }
        if (code != CODE_COMMAND && code != CODE_PKI_COMMAND) return;
        int command = data.length >= 14 ? ((data[12] & 0xff) << 8) | (data[13] & 0xff) : 0;
        radio.notify(answer(data, (byte) 4, (byte) 0));
        int required = requiredMask(command);
        if (required < 0) {
            radio.notify(answer(data, (byte) 3, (byte) 1));
            return;
        }
        if ((permissionMask(kpre) & required) == 0) {
            radio.notify(answer(data, (byte) 2, (byte) 2));
            return;
        }
        switch (command) {
            case 11100: locked = true; break;
            case 11101: locked = false; break;
            case 11102: flashes++; break;
            case 11103: trunkOpen = true; break;
            case 11104: windowsOpen = true; break;
            default: windowsOpen = false; break;
        }
        if (telematics != null) telematics.report(vin, locked, trunkOpen, windowsOpen);
        radio.notify(answer(data, (byte) 0, (byte) 0));
    }

    /** The two activation steps: a challenge for this VIN, then the key server's signature over it. */
    private void bind(byte[] data, Radio radio) {
        int vinLength = data.length > 12 ? data[12] & 0xff : 0;
        String sentVin = new String(data, 13, Math.min(vinLength, data.length - 13), StandardCharsets.US_ASCII);
        String rest = new String(data, Math.min(13 + vinLength, data.length), Math.max(0, data.length - 13 - vinLength), StandardCharsets.US_ASCII);
        if (!vin.equals(sentVin)) {
            radio.notify(frame(data, new byte[]{1}));
        } else if (data[0] == CODE_BIND_ACTIVATE) {
            challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            radio.notify(frame(data, concat(new byte[]{0}, challenge)));
        } else if (challenge != null && verified(rest)) {
            activated = true;
            radio.notify(frame(data, concat(new byte[]{0}, challenge)));
        } else {
            radio.notify(frame(data, new byte[]{2}));
        }
    }

    private boolean verified(String signature) {
        try {
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(keyServer);
            check.update((vin + ":" + hex(challenge)).getBytes(StandardCharsets.US_ASCII));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] frame(byte[] request, byte[] body) {
        byte[] out = new byte[12 + body.length];
        System.arraycopy(request, 0, out, 0, 12);
        out[2] = (byte) ((out.length - 6) >> 8);
        out[3] = (byte) (out.length - 6);
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }

    private byte[] answer(byte[] request, byte result, byte reason) {
        byte[] out = new byte[12 + 5];
        System.arraycopy(request, 0, out, 0, 12);
        out[2] = (byte) ((out.length - 6) >> 8);
        out[3] = (byte) (out.length - 6);
        out[12] = result;
        out[13] = reason;
        out[14] = (byte) (locked ? 1 : 0);
        out[15] = (byte) (trunkOpen ? 1 : 0);
        out[16] = (byte) (windowsOpen ? 1 : 0);
        return out;
    }
}
