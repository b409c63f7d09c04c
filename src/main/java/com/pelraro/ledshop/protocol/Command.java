/*
 * Enum that pairs each protocol command with a fixed one-byte code and a text label, read through
 * getCode and getName. Every code in the list is distinct, so a received byte maps to at most one
 * constant. The label is not always the constant's own name: CMD_AP_NETWORK_CONFIG returns
 * "CMD_AP_NET_WORK_CONFIG". Matching should therefore use the constant or its code, not getName.
 */
package com.pelraro.ledshop.protocol;

public enum Command {

    START_FLAG((byte)0x38, "START_FLAG"),
    END_FLAG((byte)0x83, "END_FLAG"),

    CMD_CHECK_DEVICE((byte)0xD5, "CMD_CHECK_DEVICE"),
    CMD_TOGGLE_LAMP((byte)0xAA, "CMD_TOGGLE_LAMP"),
    CMD_GET_DEVICE_NAME((byte)0x77, "CMD_GET_DEVICE_NAME"),
    CMD_SET_DEVICE_NAME((byte)0x14, "CMD_SET_DEVICE_NAME"),
    CMD_SET_DEVICE_PASSWORD((byte)0x16, "CMD_SET_DEVICE_PASSWORD"),
    CMD_SET_DEVICE_TO_AP_MODE((byte)0x88, "CMD_SET_DEVICE_TO_AP_MODE"),
    CMD_SET_RGB_SEQ((byte)0x3C, "CMD_SET_RGB_SEQ"),
    CMD_SET_IC_MODEL((byte)0x1C, "CMD_SET_IC_MODEL"),
    CMD_CUSTOM_PREVIEW((byte)0x24, "CMD_CUSTOM_PREVIEW"),
    CMD_CUSTOM_RECODE((byte)0x4C, "CMD_CUSTOM_RECODE"),
    CMD_CUSTOM_EFFECT((byte)0x02, "CMD_CUSTOM_EFFECT"),
    CMD_CUSTOM_DELETE((byte)0x07, "CMD_CUSTOM_DELETE"),

    CMD_SYNC((byte)0x10, "CMD_SYNC"),
    CMD_MODE_CHANGE((byte)0x2C, "CMD_MODE_CHANGE"),
    CMD_SPEED((byte)0x03, "CMD_SPEED"),
    CMD_BRIGHTNESS((byte)0x2A, "CMD_BRIGHTNESS"),
    CMD_WHITE_BRIGHTNESS((byte)0x08, "CMD_WHITE_BRIGHTNESS"),
    CMD_COLOR((byte)0x22, "CMD_COLOR"),
    CMD_GET_RECORD_NUM((byte)0x20, "CMD_GET_RECORD_NUM"),
    CMD_DOT_COUNT((byte)0x2D, "CMD_DOT_COUNT"),
    CMD_SEC_COUNT((byte)0x2E, "CMD_SEC_COUNT"),
    CMD_CHANGE_PAGE((byte)0x25, "CMD_CHANGE_PAGE"),
    CMD_MODE_AUTO((byte)0x06, "CMD_MODE_AUTO"),

    CMD_AP_NETWORK_CONFIG((byte)0x26, "CMD_AP_NET_WORK_CONFIG"),
    CMD_AP_NETWORK_CONFIG_OK((byte)0x27, "CMD_AP_NETWORK_CONFIG_OK"),
    CMD_CHECK_DEVICE_IS_COOL((byte)0x2F, "CMD_CHECK_DEVICE_IS_COOL")
    ;

    /**
     * Stored as a signed Java byte, so codes above 0x7F read back negative (0xD5 gives -43).
     * Compare against another byte, or mask with 0xFF before comparing with an int.
     */
    private byte code;

    private String name;

    Command(byte code, String name) {
        this.code = code;
        this.name = name;
    }

    public byte getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
