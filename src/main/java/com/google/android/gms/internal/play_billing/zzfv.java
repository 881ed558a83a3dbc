/*
 * Defines a message type whose field zzf holds one of three object kinds, with zze recording which
 * case is set (2, 3 or 4, and 0 until one is set). zzd keeps presence bits for zzg. The static
 * block builds one default instance and registers it with zzcb, and zzv and zzu obtain builders
 * and instances through it.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfv extends zzcb implements zzdg {
    static final zzfv zzb;
    int zzd;
    zzfm zzg;
    Object zzf;
    int zze = 0;

    static {
        zzfv defaultInstance = new zzfv();
        zzb = defaultInstance;
        zzcb.zzp(zzfv.class, defaultInstance);
    }

    private zzfv() {
    }

    // Sets the oneof value to the zzff case.
    static void access$13100(zzfv message, zzff value) {
        value.getClass();
        message.zzf = value;
        message.zze = 3;
    }

    public static zzfu zzv() {
        return (zzfu) zzb.zzg();
    }

    // Sets the oneof value to the zzfz case.
    static void access$13900(zzfv message, zzfz value) {
        value.getClass();
        message.zzf = value;
        message.zze = 4;
    }

    // Sets the oneof value to the zzfb case.
    static void access$16900(zzfv message, zzfb value) {
        value.getClass();
        message.zzf = value;
        message.zze = 2;
    }

    @Override
    protected final Object zzu(int i, Object obj, Object obj2) {
        // Shifts the selector down by one, so i of 1 returns byte 1, 3 returns the message info, 4
        // returns a new instance, 5 returns a builder, 6 returns the default instance, and any
        // other value returns null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 == 3) {
                return new zzfv();
            }
            if (i2 != 4) {
                if (i2 != 5) {
                    return null;
                }
                return zzb;
            }
            return new zzfu(null);
        }
        Object[] objArr = {"", "", "", "", zzfb.class, zzff.class, zzfz.class};
        return zzm(zzb, "", objArr);
    }

    /**
     * Stores the header and sets bit 1 of zzd, which marks zzg as present; a null header is stored
     * as given, and the bit is still set.
     */
    static void access$18300(zzfv message, zzfm header) {
        message.zzg = header;
        message.zzd |= 1;
    }
}
