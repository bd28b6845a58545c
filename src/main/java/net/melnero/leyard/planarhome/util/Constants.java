/*
 * Holds the app's fixed values in one place: result and request codes, key strings, access levels,
 * device type codes, Bluetooth UUIDs, permission sets, timing values and character sets for
 * generated strings. Every member is a public static final field and there are no methods, so
 * there is no shared state and no call order. The arrays and UUIDs are built once, when the class
 * is initialized. Within each named group of numeric codes the values are distinct, so a single
 * switch can tell them apart.
 */
package net.melnero.leyard.planarhome.util;

import android.Manifest;

import java.util.UUID;

public class Constants {

    public static final String ACTION_CHANNEL = "action";
    public static final String RESPONSE_CHANNEL = "response";

    public static final String GATEWAY_CHANNEL_PREFIX = "planarhome_";

    /**
     * Return codes run without gaps from 0 to 29 and are all distinct; the next free value is 30.
     */
    public static final int RETURN_CODE_NAME_UPDATED = 0;
    public static final int RETURN_CODE_DEVICE_ADDED = 1;
    public static final int RETURN_CODE_DEVICE_DELETED = 2;
    public static final int RETURN_CODE_LOCATION_ADDED = 3;
    public static final int RETURN_CODE_LOCATION_DELETED = 4;
    public static final int RETURN_CODE_GROUP_ADDED = 5;
    public static final int RETURN_CODE_GROUP_DELETED = 6;
    public static final int RETURN_CODE_GROUP_DEVICE_ADDED = 7;
    public static final int RETURN_CODE_GROUP_DEVICE_DELETED = 8;
    public static final int RETURN_CODE_CONFIGURATION_DONE = 9;
    public static final int RETURN_CODE_IMAGE_CAPTURED = 10;
    public static final int RETURN_CODE_DEVICE_LIST_UPDATED = 11;
    public static final int RETURN_CODE_GROUP_LIST_UPDATED = 12;
    public static final int RETURN_CODE_LOCATION_IMAGE_UPDATED = 13;
    public static final int RETURN_CODE_PASSWORD_CHANGED = 14;
    public static final int RETURN_CODE_LOCATION_UPDATED = 15;
    public static final int RETURN_CODE_DEVICE_NOT_FOUND_ACTION = 16;
    public static final int RETURN_CODE_SCENE_SWITCH_TYPE = 17;
    public static final int RETURN_CODE_GROUP_SELECTED = 18;
    public static final int RETURN_CODE_PROGRAM_DONE = 19;
    public static final int RETURN_CODE_ACCESS_LEVEL = 20;
    public static final int RETURN_CODE_TIMESTAMP = 21;
    public static final int RETURN_CODE_SCAN_QR_CODE = 22;
    public static final int RETURN_CODE_LOCATION_ADDED_EX = 23;
    public static final int RETURN_CODE_GUEST_REMOVED = 24;
    public static final int RETURN_CODE_GATEWAY_CONFIGURED = 25;
    public static final int RETURN_CODE_WIFI_CONFIGURED = 26;
    public static final int RETURN_CODE_WIFI = 27;
    public static final int RETURN_CODE_REMOTE_ACCESS_CONFIGURED = 28;
    public static final int RETURN_CODE_SERVER_LOCATION = 29;

    /**
     * The key strings are short and lowercase and all distinct, so two of them stored together
     * never overwrite each other; note that BUNDLE_IS_ON is just "on".
     */
    public static final String BUNDLE_RETURN_CODE = "returncode";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_DATA = "data";
    public static final String BUNDLE_TIMESTAMP = "timestamp";
    public static final String BUNDLE_INCLUDE_NOT_FOUND_DEVICE = "includenfdevice";
    public static final String BUNDLE_GATEWAY = "gateway";
    public static final String BUNDLE_GROUP = "group";
    public static final String BUNDLE_GROUPS = "groups";
    public static final String BUNDLE_DEVICE = "device";
    public static final String BUNDLE_OBJECT = "object";
    public static final String BUNDLE_LOCATION = "location";
    public static final String BUNDLE_SERVER_LOCATION = "serverlocation";
    public static final String BUNDLE_NAME = "name";
    public static final String BUNDLE_CONFIRMED = "confirmed";
    public static final String BUNDLE_IS_CONFIGURATION = "isconfiguration";
    public static final String BUNDLE_URL = "url";
    public static final String BUNDLE_BITMAP = "bitmap";
    public static final String BUNDLE_CONTROLLABLE = "controllable";
    public static final String BUNDLE_ON_TEXT = "ontext";
    public static final String BUNDLE_OFF_TEXT = "offtext";
    public static final String BUNDLE_SWITCH = "switch";
    public static final String BUNDLE_IS_END_TIME = "isendtime";
    public static final String BUNDLE_IS_SCENE = "isscene";
    public static final String BUNDLE_INITIAL_OPTION = "initialoption";
    public static final String BUNDLE_OPTIONS = "options";
    public static final String BUNDLE_VALUES = "values";
    public static final String BUNDLE_EXCLUDED_LIST = "excludedlist";
    public static final String BUNDLE_WIFI = "wifi";
    public static final String BUNDLE_WIFI_SSID = "wifissid";
    public static final String BUNDLE_WIFI_PASSWORD = "wifipassword";
    public static final String BUNDLE_ACCESS_LEVEL = "accesslevel";
    public static final String BUNDLE_IS_ON = "on";
    public static final String BUNDLE_WITH_TOGGLE = "withtoggle";

    /**
     * Three distinct levels: 0, 1 and 2.
     */
    public static final int ACCESS_LEVEL_ADMIN = 0;
    public static final int ACCESS_LEVEL_MANAGER = 1;
    public static final int ACCESS_LEVEL_USER = 2;

    /**
     * Request codes 0 through 6 are consecutive, then the location code jumps to 30; all eight are
     * distinct, so matching on the value is unambiguous.
     */
    public static final int REQUEST_CODE_MAP_PERMISSION = 0;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 1;
    public static final int REQUEST_CODE_SCAN_BARCODE_PERMISSION = 2;
    public static final int REQUEST_CODE_PLAY_MUSIC_PERMISSION = 3;
    public static final int REQUEST_CODE_BLE_SCAN_PERMISSION = 4;
    public static final int REQUEST_CODE_PICK_PHOTO = 5;
    public static final int REQUEST_CODE_WIFI_SCAN_PERMISSION = 6;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 30;

    /**
     * All four action strings share one dotted prefix and differ only in the part after it.
     */
    public static final String ACTION_SYNCHRONIZATION_DONE = "net.melnero.ACTION_SYNCHRONIZATION_DONE";
    public static final String ACTION_CHECK_STATE_SUCCEED = "net.melnero.ACTION_CHECK_STATE_SUCCEED";
    public static final String ACTION_CHECK_STATE_FAILED = "net.melnero.ACTION_CHECK_STATE_FAILED";
    public static final String ACTION_CHECK_STATUS_SUCCEED = "net.melnero.ACTION_CHECK_STATUS_SUCCEED";

    /**
     * Each set holds Android Manifest permission names. CAMERA_PERMISSIONS is
     * SCAN_BARCODE_PERMISSIONS plus WRITE_EXTERNAL_STORAGE, and BLE_SCAN_PERMISSIONS matches the
     * first two entries of both MAP_PERMISSIONS and WIFI_SCAN_PERMISSIONS.
     */
    public static final String[] SCAN_BARCODE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] MAP_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PLAY_MUSIC_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] BLE_SCAN_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] WIFI_SCAN_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * These two-letter codes are lowercase, while the share QR suffixes further down use the same
     * letters in uppercase after a colon.
     */
    public static final String COUNTRY_SINGAPORE = "sg";
    public static final String COUNTRY_CHINA = "cn";

    /**
     * Three identical 16-character alphabets. A 6-character string over one of them, matching
     * GROUP_ID_LENGTH or RID_LENGTH, has 16^6 = 16,777,216 possible values.
     */
    public static final String HEX_CHARS = "0123456789ABCDEF";
    public static final String GROUP_ID_CHARS = "0123456789ABCDEF";
    public static final int GROUP_ID_LENGTH = 6;

    public static final String RID_CHARS = "0123456789ABCDEF";
    public static final int RID_LENGTH = 6;
    /**
     * Both entries are 6 characters long, matching RID_LENGTH, and use only characters from
     * RID_CHARS, so each is a value a 6-character RID string could otherwise take.
     */
    public static final String[] RID_EXCEPTION = {"AAAAAA", "CCCCCC"};

    /**
     * Seven codes, each equal to a TYPE_ constant below; the DALI codes and the lock, locker,
     * curtain, switch and socket codes are not in this array.
     */
    public static final String[] TYPES = {"RGB", "DMB", "TNL", "CLW", "LVT", "GRP", "SCN"};

    /**
     * 720 by 1280 is a 9:16 portrait size; THUMBNAIL_SIZE is a single side length rather than a
     * width and height pair.
     */
    public static final int IMAGE_WIDTH = 720;
    public static final int IMAGE_HEIGHT = 1280;
    public static final int THUMBNAIL_SIZE = 400;

    public static final int QR_CODE_WIDTH = 300;

    public static final String SWITCH_TYPE_PREFIX = "switch_";

    /**
     * Sixteen distinct three-letter codes. Each DALI variant differs from its base code only in
     * the last letter, for example CLW and CLD, or DMB and DMD.
     */
    public static final String TYPE_RGBW = "CLW";
    public static final String TYPE_DALI_RGBW = "CLD";
    public static final String TYPE_RGB = "RGB";
    public static final String TYPE_DALI_RGB = "RGD";
    public static final String TYPE_TUNABLE = "TNL";
    public static final String TYPE_DALI_TUNABLE = "TND";
    public static final String TYPE_DIMMABLE = "DMB";
    public static final String TYPE_DALI_DIMMABLE = "DMD";
    public static final String TYPE_GROUP = "GRP";
    public static final String TYPE_SCENE = "SCN";
    public static final String TYPE_LVT = "LVT";
    public static final String TYPE_LOCK = "LCK";
    public static final String TYPE_LOCKER = "SML";
    public static final String TYPE_CURTAIN = "MOT";
    public static final String TYPE_SWITCH = "SWT";
    public static final String TYPE_SOCKET = "SKT";

    /**
     * A fixed 20-byte sequence. Entries written as negative numbers are Java's signed form of byte
     * values above 127, because a Java byte ranges from -128 to 127.
     */
    public static final byte[] CMD_DISCONNECT = new byte[] {-52, 0, -16, 68, 73, 83, 67, 79,  78, 78, 69, 67, 84, 0, 0, 0, 0, 0, 0, -1};

    /**
     * Date patterns with an abbreviated month, a two-digit day and 24-hour time; the second
     * pattern also adds a four-digit year.
     */
    public static final String DATE_FORMAT_1 = "MMM dd, HH:mm";
    public static final String DATE_FORMAT_2 = "MMM dd yyyy, HH:mm";
    public static final String SWITCH_NAME_PREFIX = "C2MTX";

    /**
     * As a float, 0.1f holds the nearest binary value rather than exactly one tenth.
     */
    public static final float DEFAULT_RATE = 0.1f;

    /**
     * Each ramp value equals the number in its name, and RAMP_NO is 0.
     */
    public static final int RAMP_NO = 0;
    public static final int RAMP_1 = 1;
    public static final int RAMP_15 = 15;

    /**
     * Both sender UUIDs follow the Bluetooth base UUID form, carrying the 16-bit values fff0 and
     * fff5. UUID.fromString runs during class initialization, so a malformed string here would
     * throw IllegalArgumentException the first time Constants is used.
     */
    public static final UUID SENDER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID SENDER_CHARACTER = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    /**
     * These three UUIDs differ only in the fourth digit of the second group: 6640 for the service,
     * 6643 for writing and 6641 for reading.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("422A9AAB-6640-4468-9789-FC66A5D92B44");
    public static final UUID UUID_CHAR_WRITE = UUID.fromString("422A9AAB-6643-4468-9789-FC66A5D92B44");
    public static final UUID UUID_CHAR_READ = UUID.fromString("422A9AAB-6641-4468-9789-FC66A5D92B44");

    /**
     * Command types 0 to 6 are consecutive and then jump to 14 through 17; no command type uses 7
     * through 13.
     */
    public static final int COMMAND_TYPE_DEVICE_NORMAL = 0;
    public static final int COMMAND_TYPE_DEVICE_PULSE = 1;
    public static final int COMMAND_TYPE_SCENE_NORMAL = 2;
    public static final int COMMAND_TYPE_SCENE_ON = 3;
    public static final int COMMAND_TYPE_SCENE_OFF = 4;
    public static final int COMMAND_TYPE_CHECK_STATE = 5;
    public static final int COMMAND_TYPE_CHECK_STATUS = 6;
    public static final int COMMAND_TYPE_CALIBRATE_CURTAIN = 14;
    public static final int COMMAND_TYPE_TURN_CURTAIN = 15;
    public static final int COMMAND_TYPE_STOP_CURTAIN = 16;
    public static final int COMMAND_TYPE_SETUP_DALI = 17;

    public static final String DEFAULT_GATEWAY_PREFIX = "PLHGW-";

    public static final int CHECK_GATEWAY_STATUS_DELAY = 1000;

    /**
     * Combined, a share string would begin with "LDS:" and end with ":CN" or ":SG".
     */
    public static final String SHARE_QR_CODE_PREFIX = "LDS:";
    public static final String SHARE_QR_CODE_SURFIX_CN = ":CN";
    public static final String SHARE_QR_CODE_SURFIX_SG = ":SG";

    /**
     * The local limit is -1, a negative value kept apart from the positive default of 100.
     */
    public static final int PARSE_QUERY_DEFAULT_LIMIT = 100;
    public static final int PARSE_QUERY_LOCAL_LIMIT = -1;

    public static final int MODE_LIST = 0;
    public static final int MODE_NEW = 1;

    /**
     * LOCAL_ID_CHARS holds 62 characters (26 lowercase letters, 26 uppercase letters and 10
     * digits), so a 12-character string over it has 62^12 possible values.
     */
    public static final String LOCAL_ID_PREFIX = "C2";
    public static final String LOCAL_ID_SURFIX = "ME";
    public static final String LOCAL_ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static final int LOCAL_ID_LENGTH = 12;

    public static final String EMPTY_VALUE = "-";

    /**
     * 255 is the largest value an unsigned byte can hold.
     */
    public static final int BLE_MAX_DATA_SIZE = 255;

    public static final int WAIT_COMMAND_RESULT_DURATION = 5000;

    public static final int MULTIPLE_COMMANDS_DELAY = 150;

    /**
     * Holds 64 distinct characters: the 26 lowercase letters, '*', the ten digits in descending
     * order, '#', and all 26 uppercase letters. Each index from 0 to 63 therefore maps to exactly
     * one character.
     */
    public static final String ENCODE_CHARACTERS = "abcdefghijklmnopqrstuvwxyz*9876543210#AOEIUVBPMFDTNLGKHJQXRZCSYW";

    public static final int NOTIFICATION_ID_MUSIC = 1;

    public static final int MUSIC_PROGRESS_UPDATE_DURATION = 1000;

    /**
     * Three distinct play modes: 0, 1 and 2.
     */
    public static final int PLAY_MODE_NORMAL = 0;
    public static final int PLAY_MODE_REPEAT = 1;
    public static final int PLAY_MODE_SHUFFLE = 2;

    public static final String CHANNEL_ID_MUSIC = "net.melnero.leyard.planarhome.MUSIC";
    public static final String CHANNEL_NAME_MUSIC = "Music";

    /**
     * Three distinct modes, numbered 0 to 2 in the same way as the play modes above.
     */
    public static final int GROUP_DEVICE_MODE_SELECT = 0;
    public static final int GROUP_DEVICE_MODE_VIEW = 1;
    public static final int GROUP_DEVICE_MODE_DELETE = 2;

    /**
     * The 26 uppercase letters from A to Z, in order.
     */
    public static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * This is the only timing value declared as a long; all the others are int.
     */
    public static final long EXIT_WAIT_TIME = 2000;

    /**
     * Longer than MULTIPLE_COMMANDS_DELAY: 200 against 150.
     */
    public static final int MULTIPLE_PROGRAM_COMMAND_DELAY = 200;

}
