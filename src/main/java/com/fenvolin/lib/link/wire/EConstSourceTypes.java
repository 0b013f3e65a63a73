package com.fenvolin.lib.link.wire;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Client type sent with a bind request; the values match the IM's source types.
 */
public enum EConstSourceTypes implements WireEnum {
    CLIENT_TYPE_NATIVE_ANDROID_FENVOLIN(1),
    CLIENT_TYPE_NATIVE_ANDROID_QUALATOR(2),
    CLIENT_TYPE_NATIVE_ANDROID_DAIGOU(3),
    CLIENT_TYPE_NATIVE_ANDROID_BANJIA(4),
    CLIENT_TYPE_NATIVE_ANDROID_SHANGXIN(5),
    CLIENT_TYPE_NATIVE_ANDROID_QUALATOR20(6);

    public static final ProtoAdapter<EConstSourceTypes> ADAPTER = ProtoAdapter.newEnumAdapter(EConstSourceTypes.class);

    private final int value;

    EConstSourceTypes(int value) {
        this.value = value;
    }

    /** The constant of a wire value (the enum adapter decodes through it), or null for an unknown one. */
    public static EConstSourceTypes fromValue(int value) {
        for (EConstSourceTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
