// Stand-in for the car (a BLE peripheral, a device that can't be had here): it answers the key SDK's
// BLE protocol as the SDK's own classes define it (12-byte header of BleDataReceiver/BleWholeProtocol),
// keeps its lock, trunk and window state, and refuses a command the key's kpre does not permit.
// It sits where the SDK's BLE layer meets the Android Bluetooth API (BleManager's Peripheral seam);
// the data-type codes and command values are this build's own table (see BleWholeProtocol's beans):
//   0x20/0x21 vehicle command, body = command value (short): 11100 lock, 11101 unlock,
//   11102 flash, 11103 trunk, 11104 window open, 11105 window close;
//   answer body = result (4 received, then 0 executed or 2 refused), reason, status bytes;
//   0x40 status push, body = 0, locked, trunkOpen, windowsOpen.
// kpre: its leading digit(s) (one for 13 digits, two otherwise) are the permission mask the app shows:
//   1 lock/unlock, 2 trunk, 4 flash, 8 windows.
package vehicle;

public final class VehicleStandIn {
    /** Where the car's answers go (the phone's notify characteristic). */
    public interface Radio {
        void notify(byte[] data);
    }

    public static final byte CODE_COMMAND = 0x20;
    public static final byte CODE_PKI_COMMAND = 0x21;
    public static final byte CODE_STATUS = 0x40;

    private final String vin;
    private final String name;
    private final String address;
    private long kpre;
    private boolean locked = true;
    private boolean trunkOpen;
    private boolean windowsOpen;
    private int flashes;

    public VehicleStandIn(String vin, String name, String address, long kpre) {
        this.vin = vin;
        this.name = name;
        this.address = address;
        this.kpre = kpre;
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
        String s = Long.toString(kpre);
        if (kpre <= 0 || s.length() < 2) return 0;
        return Integer.parseInt(s.length() == 13 ? s.substring(0, 1) : s.substring(0, 2));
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
        radio.notify(answer(data, (byte) 0, (byte) 0));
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
