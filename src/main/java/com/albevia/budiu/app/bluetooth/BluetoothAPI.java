/*
 * Gathers string constants for talking to a BLE device: four-hex-digit identifiers for the
 * service, its characteristics and a descriptor, plus hex command strings and shorter hex values.
 * The class has no behaviour. Values named PREFIX are shorter than complete commands and are meant
 * to have more hex appended by the caller. Every value is plain hex text, so callers convert it to
 * bytes themselves, two characters per byte.
 */
package com.albevia.budiu.app.bluetooth;

public class BluetoothAPI {
	/**
	 * Four hex digits are the 16-bit short form of a BLE UUID. A full 128-bit UUID reported by the
	 * platform contains this value rather than equalling it, so lookups must compare accordingly.
	 */
	public static final String BUDIU_SERVER = "fee7";
	public static final String BUDIU_WX_CHARACTERISTIC = "fea2";
	public static final String BUDIU_R_CHARACTERISTIC_STEP = "fea1";
	public static final String BUDIU_R_CHARACTERISTIC_DIVIDED_STEP = "ffe3";
	public static final String BUDIU_RW_CHARACTERISTIC_PWD = "ffe1";
	public static final String BUDIU_RW_CRACTERISTIC_TXCMD = "ffe2";
	public static final String BUDIU_R_CHARACTERISTIC_POWER = "fe24";
	/**
	 * Twelve hex digits, which is six bytes once converted from hex text.
	 */
	public static final String BUDIU_PWD_DEFAUT = "363636363636";
	public static final String BUDIU_PWD_PREFIX = "FD";
	public static final String BUDIU_SET_PWD_PREFIX = "FE";
	
	/**
	 * Each command is a hex string in which two characters make one byte, so FF4611 is three bytes
	 * and F9AA is two.
	 */
	public static final String BUDIU_TXCMD_COMMAND_STARTSTEP = "FF4611";
	public static final String BUDIU_TXCMD_COMMAND_ENDSTEP = "FF4612";
	public static final String BUDIU_TXCMD_COMMAND_READSTEP = "FF4613";
	public static final String BUDIU_TXCMD_COMMAND_READDIVIDEDSTEP_PREFIX = "FF4614";
	public static final String BUDIU_TXCMD_COMMAND_RESETSTEP = "FF4615";
	public static final String BUDIU_TXCMD_COMMAND_READSTATUS = "F9AA";
	public static final String BUDIU_TXCMD_COMMAND_ENTRYSLEEP = "FB50";
	public static final String BUDIU_TXCMD_COMMAND_EXITSLEEP = "FB51";
	public static final String BUDIU_TXCMD_COMMAND_RESET = "FB88";
	public static final String BUDIU_TXCMD_COMMAND_CLOSE = "FB53";
	/**
	 * At one byte, this is the shortest prefix here. Whatever follows it must be appended in hex
	 * before sending.
	 */
	public static final String BUDIU_TXCMD_COMMAND_SETTIME_PREFIX = "FA";
	public static final String BUDIU_TXCMD_COMMAND_GETTIME = "F955";
	public static final String BUDIU_TXCMD_COMMAND_GENDER_PREFIX = "FF4622";
	public static final String BUDIU_TXCMD_COMMAND_HEIGHT_PREFIX = "FF4620";
	public static final String BUDIU_TXCMD_COMMAND_WEIGHT_PREFIX = "FF4621";
	public static final String BUDIU_TXCMD_COMMAND_REPORTINTERVAL_PREFIX = "FF4628";
	public static final String BUDIU_TXCMD_COMMAND_LED_PREFIX = "F8";
	public static final String BUDIU_TXCMD_COMMAND_SETBCINTERVAL_PREFIX = "FB60";
	public static final String BUDIU_TXCMD_COMMAND_SETCONINTENSITY_PREFIX = "FB61";
	public static final String BUDIU_TXCMD_COMMAND_ENABLECONINTENSITY_PREFIX = "FB62";
	public static final String BUDIU_TXCMD_COMMAND_SETBCINTENSITY_PREFIX = "FB63";
	public static final String BUDIU_TXCMD_COMMAND_GETFLAG = "FF48";
	public static final String BUDIU_TXCMD_COMMAND_SETFLAG_PREFIX = "FF47";
	
	/**
	 * These one-byte values are compared as hex text, so case and length must match whatever the
	 * caller produces from received bytes.
	 */
	public static final String BUDIU_R_DIVIDED_STEP = "F4";
	public static final String BUDIU_R_TOTAL_STEP = "F3";
	public static final String BUDIU_R_TIME = "F9";
	public static final String BUDIU_R_FLAG = "F2";
	
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, written to switch
	 * notifications or indications on or off.
	 */
	public static final String BUDIU_CHARACTERISTIC_DESCRIPTOR = "2902";
	
	public static final String BUDIU_TXCMD_COMMAND_SET_CONNECT_PARA_PREFIX = "F400";
	public static final String BUDIU_TXCMD_COMMAND_ENABLE_CONNECT_PARA_UPDATE = "F401";
}
