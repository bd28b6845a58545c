/*
 * Collects static helpers for user messages, screen and image handling, random id generation,
 * network and radio checks, cached image downloads, share code checks and decoding, lighting
 * commands, and parsing of fixed-layout device feedback bytes. Image loading runs through
 * uriToBitmap, then optional EXIF rotation, then cropping to a square thumbnail and JPEG
 * compression. The id generators share the single Random field and retry until a candidate is
 * free. sendCommand chooses between a direct Bluetooth path through the commander and a remote
 * path through the activity, using randomRid and getRamp to fill in the command.
 */
package net.melnero.leyard.planarhome.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.orhanobut.logger.Logger;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Song;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.connect2me.beacon.C2MeCommander;
import net.connect2me.ble.bean.BLEUuid;
import net.connect2me.ble.control.BLEControl;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {

    /**
     * One shared, unseeded generator feeds newGroupId, newLocalId, randomRid and randomLetters, so
     * ids differ between runs.
     */
    private static Random random = new Random();

    public static void showToast(Context context, Throwable e, int messageRId) {
        // Resolves the resource id to text and defers to the String overload, so the Parse error
        // substitution applies here too.
        showToast(context, e, context.getResources().getString(messageRId));
    }

    public static void showToast(Context context, Throwable e, String message) {
        // Only these two Parse error codes replace the caller's message. Any other throwable,
        // including null, keeps the given text.
        if (e instanceof ParseException && ((ParseException) e).getCode() == ParseException.INVALID_SESSION_TOKEN) {
            message = context.getString(R.string.err_session_expired);
        } else if (e instanceof ParseException && ((ParseException) e).getCode() == ParseException.CONNECTION_FAILED) {
            message = context.getString(R.string.err_server_connection);
        }
        // Any exception raised while creating or showing the toast is swallowed, so callers never
        // fail because a message could not be shown.
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    public static String dateToString(Date date, String format) {
        // A null date gives null, not an empty string. A new formatter is built on each call and
        // uses the default locale and time zone.
        if (date != null)
            return new SimpleDateFormat(format).format(date);
        else
            return null;
    }

    public static int getWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int dpToPixels(float dp, Context context) {
        // Converts density-independent pixels using the current display density and truncates
        // toward zero. For example, 10 dp at density 1.5 gives 15, and 1 dp at density 0.75 gives
        // 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics());
    }

    public static boolean permissionsGranted(Context context, String[] permissions) {
        // Below Android M, or with a null context or array, the check is skipped and true is
        // returned. An empty array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setColorFilter(Drawable drawable, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // mutate() is called first so the tint does not spread to other drawables sharing the
            // same constant state. Both branches use SRC_IN, which keeps the drawable's alpha
            // shape and replaces its colour.
            drawable.mutate().setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Handle rotation
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, File image) throws IOException {
        // Wraps the file as a file URI so that the URI overload handles both sources the same way.
        Uri uri = Uri.fromFile(image);
        return rotateImageIfRequired(context, bitmap, uri);
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) throws IOException {
        InputStream input = null;
        try {
            ExifInterface exif = null;
            // Above M the EXIF data is read through a content resolver stream, which works for
            // content URIs. Older releases read it from the URI path, so only file URIs work
            // there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                input = context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(input);
            } else {
                exif = new ExifInterface(uri.getPath());
            }
            // A missing orientation tag counts as normal, so the bitmap is returned unchanged.
            // Mirrored orientations also fall through to default and are left untouched.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return bitmap;
            }
        } finally {
            // The stream is closed in finally so it is released even when EXIF parsing throws.
            if (input != null) {
                input.close();
            }
        }
    }

    private static Bitmap rotateImage(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels. The source is recycled right after, so
        // callers must not use the bitmap they passed in once it has been rotated.
        Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
        src.recycle();
        return rotatedBitmap;
    }

    public static Bitmap fileToBitmap(Context context, File file) throws IOException {
        // Rotation is off by default in this overload and in uriToBitmap(Context, Uri).
        return fileToBitmap(context, file, false);
    }

    public static Bitmap fileToBitmap(Context context, File file, boolean handleRotation) throws IOException {
        Uri uri = Uri.fromFile(file);
        return uriToBitmap(context, uri, handleRotation);
    }

    public static Bitmap uriToBitmap(Context context, Uri uri) throws IOException {
        return uriToBitmap(context, uri, false);
    }

    public static Bitmap uriToBitmap(Context context, Uri uri, boolean handleRotation) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            // Decodes the full image from the content resolver stream. BitmapFactory returns null
            // when the data cannot be decoded.
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (handleRotation) {
                // Rotation reads the EXIF data separately from this stream, which is used only for
                // pixels.
                return rotateImageIfRequired(context, bitmap, uri);
            } else {
                return bitmap;
            }
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Crops the centre square, then scales it down to THUMBNAIL_SIZE when it is larger. For a
     * 400x300 input the crop starts at x = 200 - 150 = 50 and is 300x300. A square input at or
     * under the limit is returned as the same object.
     */
    public static Bitmap cropAndResizeBitmap(Bitmap bitmap) {
        boolean shouldBeRecycled = false;
        Bitmap result;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            result = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight());
            shouldBeRecycled = true;
        } else if (bitmap.getWidth() < bitmap.getHeight()) {
            result = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth());
            shouldBeRecycled = true;
        } else {
            result = bitmap;
        }

        if (result.getWidth() > Constants.THUMBNAIL_SIZE) {
            result = resize(result, Constants.THUMBNAIL_SIZE);
            shouldBeRecycled = true;
        }

        // The input is recycled only when a new bitmap replaced it, so a square input that needed
        // no resize stays usable. Callers should keep only the returned bitmap.
        if (shouldBeRecycled && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }

    public static Bitmap resize(Bitmap src, int newSize) {
        // Scales to a square of the given side without filtering, so a non-square source is
        // stretched rather than cropped.
        return Bitmap.createScaledBitmap(src, newSize, newSize, false);
    }

    public static String newGroupId() {
        // Builds GROUP_ID_LENGTH uppercase hex digits. It recurses with a fresh id whenever a
        // local group with that id is found, so the returned id is unused locally at the time of
        // the call.
        String id = "";
        String model = "0123456789ABCDEF";
        for (int i = 0; i < Constants.GROUP_ID_LENGTH; i++) {
            id += model.charAt(random.nextInt(model.length()));
        }
        if (ParseManager.getLocalGroup(id) == null) {
            return id;
        }
        return newGroupId();
    }

    public static String newLocalId() {
        // Picks eight characters from 62 letters and digits and wraps them in the local id prefix
        // and suffix. Unlike newGroupId, no collision check is made.
        String id = "";
        String model = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 8; i++) {
            id += model.charAt(random.nextInt(model.length()));
        }
        id = Constants.LOCAL_ID_PREFIX + id + Constants.LOCAL_ID_SURFIX;
        return id;
    }

    /**
     * Check online
     */

    public static boolean isOnline(Context context) {
        // Below M the active network must be connected and be Wi-Fi or mobile. From M on only the
        // transports of the active network are checked, so a Wi-Fi link without internet still
        // counts as online, while other transports such as Ethernet do not.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    result = ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            } else {
                final Network n = cm.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    result = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        }
        return result;
    }

    public static String downloadImage(Context context, ParseObject parseObject, String imageField, ParseFile imageFile, String checksum, PreferencesHelper preferencesHelper)
            throws Exception {
        // The cache key prefers the object's localId over its objectId, so localId "abc" with
        // field "photo" gives "abc_photo". The key and the class's simple name index the stored
        // URL and checksum in preferences.
        String key = (parseObject.has("localId") ? parseObject.getString("localId") : parseObject.getObjectId())
                + "_" + imageField;
        String localPath = null;
        if (imageFile != null) {
            String imageUrl = preferencesHelper.getObjectImage(parseObject.getClass().getSimpleName(), key);
            String chksum = preferencesHelper.getObjectImageChecksum(parseObject.getClass().getSimpleName(), key);
            // The cached file sits in the cache directory and is named key plus the remote file
            // name, so a new remote name yields a new local file.
            localPath = context.getCacheDir() + File.separator
                    + key
                    + imageFile.getName();
            File localImage = new File(localPath);
            // Downloads again when the stored URL differs from the current one, when the file is
            // gone, or when a non-empty checksum was passed and differs from the stored one. An
            // empty checksum skips the checksum test.
            if (!imageUrl.equals(imageFile.getUrl()) ||
                    (!localImage.exists())
                    || (!checksum.isEmpty() && !chksum.equals(checksum))) {
                // The URL and checksum are stored only once the download is complete, so a failed
                // download is tried again on the next call.
                saveContent(imageFile.getUrl(), localPath);
                preferencesHelper.putObjectImage(parseObject.getClass().getSimpleName(), key, imageFile.getUrl());
                preferencesHelper.putObjectImageChecksum(parseObject.getClass().getSimpleName(), key, checksum);
                preferencesHelper.putObjectImageChecksum(parseObject.getClass().getSimpleName(), key, generateChecksum(new File(localPath)));
            }
        }
        // Returns null when there is no image file. Otherwise it returns the local path, even when
        // no download was needed.
        return localPath;
    }

    public static void saveContent(byte[] data, String output) throws Exception {
        // Creates or overwrites the output file with the whole array in one write. The stream is
        // closed in finally even when writing fails.
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(output));
            fileOutputStream.write(data);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    public static void saveContent(String url, String output) throws Exception {
        URL u = new URL(url);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The output file is opened before the connection, so a failed connection or read
            // leaves an empty or partial file behind. The copy goes through a 1 KB buffer until
            // read reports the end of the stream.
            fileOutputStream = new FileOutputStream(new File(output));
            inputStream = u.openStream();
            byte[] buf = new byte[1024];
            int read;
            while ((read = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, read);
            }
        } finally {
            // Both streams are closed in finally whether or not the copy finished.
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    public static String generateChecksum(File file) {
        // Hashes the whole file with MD5 and returns 32 lowercase hex characters. Any error, such
        // as a missing file, returns an empty string instead of throwing.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return new String(Hex.encodeHex(DigestUtils.md5(fileInputStream)));
        } catch (Exception ex) {
            return "";
        }
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // JPEG quality falls as the shorter side grows beyond 720, using quality = 72000 /
            // size. A 1440 px short side gives 50 and 721 gives 99, while 720 and below keep 100.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int quality = 100;
            if (size > 720) {
                quality = 72000 / size;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // The byte array is copied out before finally closes the stream. Closing a
            // ByteArrayOutputStream has no effect, so errors there are ignored.
            return outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * QR Code
     */
    public static boolean isQRCodeValid(String code) {
        // Accepts share codes with the share prefix and either share suffix, any string of 10 or
        // 16 characters, and 15-character strings whose last character passes the check below.
        // Null and all other lengths fail.
        if (code != null) {
            if ((code.startsWith(Constants.SHARE_QR_CODE_PREFIX) && (code.endsWith(Constants.SHARE_QR_CODE_SURFIX_SG) || code.endsWith(Constants.SHARE_QR_CODE_SURFIX_CN)))) {
                return true;
            } else {
                int len = code.length();
                if (len == 10 || len == 16) {
                    return true;
                } else if (len == 15) {
                    // Each character's value is its index in this 64-character alphabet. The last
                    // character's index must equal the sum of the first 14 values modulo 64, so a
                    // sum of 130 needs index 2. A character outside the alphabet adds -1 to the
                    // sum, while an unknown check character fails at once.
                    String dictionary = "abcdefghijklmnopqrstuvwxyz*9876543210#AOEIUVBPMFDTNLGKHJQXRZCSYW";
                    int checkCode = dictionary.indexOf(code.charAt(len - 1));
                    if (checkCode < 0) return false;
                    int codeValue = 0;
                    for (int i = 0; i < len - 1; i++) {
                        codeValue = codeValue + dictionary.indexOf(code.charAt(i));
                    }
                    return (codeValue % 64) == checkCode;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    private static String charToBinary(String code, int index) {
        // Maps one character to its alphabet index as six binary digits padded with zeros, so
        // index 5 gives "000101".
        String dictionary = "abcdefghijklmnopqrstuvwxyz*9876543210#AOEIUVBPMFDTNLGKHJQXRZCSYW";
        int codeValue = dictionary.indexOf(code.charAt(index));
        return String.format("%6s", Integer.toBinaryString(codeValue)).replace(' ', '0');
    }

    private static String decodeChar(String encodedString, String base) {
        // Compares two 6-bit strings position by position, writing 1 where they agree and 0 where
        // they differ. It reads the result as a number n and returns the alphabet character at
        // index 64 - n. Identical strings give 111111, which is 63, and so the character at index
        // 1. Strings of different lengths give null.
        if (encodedString.length() == base.length()) {
            String value = "";
            for (int k = 0; k < encodedString.length(); k++) {
                if (encodedString.charAt(k) == base.charAt(k)) {
                    value = value + "1";
                } else {
                    value = value + "0";
                }
            }
            return "abcdefghijklmnopqrstuvwxyz*9876543210#AOEIUVBPMFDTNLGKHJQXRZCSYW".charAt(64 - Integer.parseInt(value, 2)) + "";
        } else {
            return null;
        }
    }

    /**
     * Expects input in the alphabet checked by isQRCodeValid. Characters 0 to 9 carry 60 bits,
     * characters 10 to 12 are decoded against the second-to-last character, and the pieces are
     * reassembled into one string.
     */
    public static String decode(String input) {
        // Find base char
        String baseStr = charToBinary(input, input.length() - 2);
        // Each of the three middle characters is turned back into one alphabet character, using
        // the bits of the base character at input.length() - 2.
        String midStr = "";
        for (int i = 10; i <= 12; i++) {
            midStr += decodeChar(charToBinary(input, i), baseStr);
        }
        String binaryStr = "";
        // Ten characters of six bits give a 60-bit string. Its last four bits act as a key for the
        // first 56.
        for (int i = 0; i < 10; i++) {
            binaryStr += charToBinary(input, i);
        }
        String lastByte = binaryStr.substring(56);
        String deobfuscatedStr = "";
        // Bit i of the first 56 is compared with key bit i % 4, giving 1 on a match and 0
        // otherwise, so the key pattern repeats every four bits.
        for (int i = 0; i < 56; i++) {
            if (binaryStr.charAt(i) == lastByte.charAt(i % 4)) {
                deobfuscatedStr += "1";
            } else {
                deobfuscatedStr += "0";
            }
        }
        // The 56 bits become uppercase hex without leading zeros. At least 13 hex digits are
        // needed for the substring and charAt calls that follow.
        deobfuscatedStr = Long.toHexString(Long.parseLong(deobfuscatedStr, 2)).toUpperCase();
        // The output order is hex digits 0 to 3, then the three decoded middle characters, then
        // hex digit 12, then hex digits 4 to 11, for 16 characters in all.
        return deobfuscatedStr.substring(0, 4) + midStr + deobfuscatedStr.charAt(12) + deobfuscatedStr.substring(4, 12);
    }

    public static String hexToBin(String hex) {
        // Gives the binary form without leading zeros, so "0A" gives "1010". Non-hex input throws
        // NumberFormatException.
        return new BigInteger(hex, 16).toString(2);
    }

    public static String getChannel(String mask) {
        // The binary digits are parsed as a decimal number only so that %04d can pad them back to
        // four places. Mask "3" gives "11", then 11, then "0011", and channels "34". Mask "A"
        // gives "1010" and channels "13". Masks of 0x400 and above have eleven binary digits,
        // which overflow int and throw.
        int maskDecValue = Integer.parseInt(Utilities.hexToBin(mask));
        String binMaskVal = String.format("%04d", maskDecValue);
        String res = "";
        for (int i = 0; i < binMaskVal.length(); i++) {
            if (binMaskVal.charAt(i) == '1') {
                // Each position holding 1 adds its 1-based position, counting channels from the
                // left starting at 1.
                res = res + (i + 1);
            }
        }
        return res;
    }

    /**
     * Misc
     */
    public static long getUnsignedInt(int base) {
        // Reinterprets the 32 bits as unsigned, so -1 gives 4294967295.
        return base & 0xFFFFFFFFL;
    }

    public static String getTypeName(Context context, String type) {
        // The lowercased type is looked up as a string resource name. An unknown type gives
        // identifier 0, and getString then throws Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier(type.toLowerCase(), "string", context.getPackageName());
        return context.getString(identifier);
    }

    public static int getTypeSequence(String type) {
        // Returns the type's index in Constants.TYPES, or -1 when it is absent.
        return find(Constants.TYPES, type);
    }

    public static JSONArray toJSONArray(float[] args) throws JSONException {
        // Each float is widened to double when stored. JSONArray.put rejects NaN and infinities
        // with a JSONException.
        JSONArray array = new JSONArray();
        for (int i = 0; i < args.length; i++) {
            array.put(args[i]);
        }
        return array;
    }

    public static float[] toFloatArray(JSONArray array) throws JSONException {
        float[] result = new float[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Values are read as doubles and narrowed to float, so precision beyond float is lost.
            // A non-numeric entry throws JSONException.
            result[i] = (float) array.getDouble(i);
        }
        return result;
    }

    public static float[] toArray(List<Number> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Any Number subtype is accepted and narrowed with floatValue().
            result[i] = list.get(i).floatValue();
        }
        return result;
    }

    public static List<Number> toList(float[] array) {
        List<Number> result = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            // Each float is boxed as a Float.
            result.add(array[i]);
        }
        return result;
    }

    public static boolean isBluetoothEnabled() {
        // A device without a Bluetooth adapter reports false rather than throwing.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Reports only whether the Wi-Fi radio is switched on, not whether it is connected.
        return wifiManager.isWifiEnabled();
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // Only the GPS provider is checked, so network-based location alone reports false. Any
            // exception also yields false.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled;
    }

    /**
     * Search array to find index of value
     */
    public static int find(String[] arr, String value) {
        // Returns the first matching index, or -1. equals is called on each array element, so the
        // array must not hold nulls, though value may be null.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Generate channel parameters used for gateway commands
     */
    public static float[] getCommandValues(String channels, float... values) {
        // Builds four channel values that all start at 2/3. Each digit in channels names a 1-based
        // channel to overwrite, and digits outside 1 to 4 are ignored.
        float[] result = new float[4];
        for (int i = 0; i < result.length; i++) {
            result[i] = 1 / 3.0f * 2;
        }
        for (int i = 0; i < channels.length(); i++) {
            int index = channels.charAt(i) - '0' - 1;
            if (index >= 0 && index < result.length) {
                // A single value fills every named channel, and a value count equal to the digit
                // count maps values to channels one to one. Four values otherwise overwrite all
                // four channels; with four channel digits the one-to-one rule wins first. For
                // channels "13", values (0.5) give {0.5, 2/3, 0.5, 2/3} and values (0.2, 0.9) give
                // {0.2, 2/3, 0.9, 2/3}.
                if (values.length == 1) {
                    result[index] = values[0];
                } else if (values.length == channels.length()) {
                    result[index] = values[i];
                } else if (values.length == result.length) {
                    for (int j = 0; j < values.length; j++) {
                        result[j] = values[j];
                    }
                } else {
                    // A mismatched count leaves the defaults in place and logs one warning per
                    // valid channel digit.
                    Logger.w("Value doesn't match channel");
                }
            }
        }
        return result;
    }

    public static String randomRid() {
        // Draws RID_LENGTH hex digits and recurses until the id is not in RID_EXCEPTION.
        String model = "0123456789ABCDEF", rid = "";
        for (int i = 0; i < Constants.RID_LENGTH; i++) {
            rid += model.charAt(random.nextInt(model.length()));
        }
        // Check RID with exception list
        if (find(Constants.RID_EXCEPTION, rid) >= 0) {
            return randomRid();
        } else {
            return rid;
        }
    }

    public static int getRamp(String type) {
        // Dimmable, tunable and LVT types, including their DALI forms, get RAMP_1. RGB and RGBW
        // types, DALI included, get RAMP_15. Null and every other type get RAMP_NO.
        if (type != null) {
            if (type.equals(Constants.TYPE_DIMMABLE) || type.equals(Constants.TYPE_TUNABLE) || type.equals(Constants.TYPE_LVT)
                    || type.equals(Constants.TYPE_DALI_DIMMABLE) || type.equals(Constants.TYPE_DALI_TUNABLE)) {
                return Constants.RAMP_1;
            } else if (type.equals(Constants.TYPE_RGB) || type.equals(Constants.TYPE_RGBW) || type.equals(Constants.TYPE_DALI_RGB)
                    || type.equals(Constants.TYPE_DALI_RGBW)) {
                return Constants.RAMP_15;
            }
        }
        return Constants.RAMP_NO;
    }

    public static void sendCommand(MainActivity context, C2MeCommander commander, Location location, Controllable controllable, float[] values) {
        // Uses the controllable's own id as the target.
        sendCommand(context, commander, location, controllable, controllable.getId(), values);
    }

    public static void sendCommand(MainActivity context, C2MeCommander commander, Location location, Controllable controllable, String targetId, float[] values) {
        String controlType = controllable.getType();
        // A fresh random id, the type's ramp and the integer version are prepared once and used by
        // whichever path sends the command.
        String rid = Utilities.randomRid();
        int ramp = Utilities.getRamp(controlType);
        int version = controllable.getIntVersion();
        // The direct Bluetooth path is used when the location is set for direct control or has no
        // configured gateway. Otherwise the command is forwarded through the activity.
        if (ParseManager.isDirectControl(context, location) || !ParseManager.gatewayConfigured(location)) {
            // With a null commander nothing is sent and no message is shown. With Bluetooth off,
            // only a toast is shown.
            if (commander != null) {
                if (isBluetoothEnabled()) {
                    if (controllable instanceof Device) {
                        commander.sendM2CommandToDevice(targetId, rid, Constants.DEFAULT_RATE, values, ramp);
                    } else {
                        // Anything that is not a Device is cast to Group here. A scene turns on
                        // when values[0] is exactly 1 and off for any other value, and the off
                        // call sends no rid or rate.
                        if (((Group) controllable).isScene()) {
                            if (values[0] == 1) {
                                commander.turnOnScene(targetId, rid, ramp, Constants.DEFAULT_RATE, version);
                            } else {
                                commander.turnOffScene(targetId, ramp, version);
                            }
                        } else {
                            commander.sendM2CommandToScene(targetId, rid, Constants.DEFAULT_RATE, values, ramp);
                        }
                    }
                } else {
                    Utilities.showToast(context, null, R.string.err_bluetooth_disabled);
                }
            }
        } else {
            // 3: scene on, 4: scene off, 2: group, 0: device
            context.triggerActionRemotely(context, controllable instanceof Group ? ((Group) controllable).isScene() ? values[0] == 1 ? Constants.COMMAND_TYPE_SCENE_ON : Constants.COMMAND_TYPE_SCENE_OFF : Constants.COMMAND_TYPE_SCENE_NORMAL : Constants.COMMAND_TYPE_DEVICE_NORMAL,
                    targetId, controlType, version, values);
        }
    }

    public static Calendar getReferenceDate() {
        // Returns a new Calendar in the default time zone, set to the fixed reference day with its
        // time fields cleared to midnight. parseFeedBack adds device seconds to it.
        Calendar reference = Calendar.getInstance();
        reference.set(Calendar.YEAR, 2016);
        reference.set(Calendar.MONTH, 7);
        reference.set(Calendar.DAY_OF_MONTH, 31);
        reference.set(Calendar.HOUR_OF_DAY, 0);
        reference.set(Calendar.MINUTE, 0);
        reference.set(Calendar.SECOND, 0);
        reference.set(Calendar.MILLISECOND, 0);
        return reference;
    }


    public static int[] getIntArray(String data) {
        // Skips the first four characters, then reads hex pairs, so "0A0B0C0D10FF" gives {12, 13,
        // 16, 255}. The remainder must have even length, or the last substring call throws.
        data = data.substring(4);
        int[] result = new int[data.length() / 2];
        for (int i = 0; i < data.length(); i = i + 2) {
            result[i / 2] = Integer.parseInt(data.substring(i, i + 2), 16);
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high nibble first, so {0x1F, (byte) 0xA0}
        // gives "1FA0". Masking with 0xFF keeps negative bytes in the range 0 to 255.
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] dataToBytes(String data) {
        // Splits on spaces and parses each token as hex, so "1F A0" gives {31, -96}, because
        // values above 127 wrap when cast to byte. Repeated spaces produce no empty tokens.
        StringTokenizer st = new StringTokenizer(data, " ");
        byte[] bytes = new byte[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            bytes[index++] = (byte) Integer.parseInt(st.nextToken(), 16);
        }
        return bytes;
    }

    public static Map<String, String> parseFeedBack(byte[] feedbackData) {
        // Expects at least 16 bytes, with multi-byte fields in little-endian order. Bytes 3 down
        // to 0 form the hex device id, so {0x01, 0x02, 0x03, 0x04} gives "04030201".
        Map<String, String> extraDataContainer = new HashMap<>();
        String source = "";
        for (int i = 3; i >= 0; i--) {
            source += String.format("%02X", feedbackData[i]);
        }
        String value = "";
        for (int i = 7; i >= 4; i--) {
            value += String.format("%02X", feedbackData[i]);
        }
        // Bytes 7 down to 4 form a count of seconds that is added to the reference date and then
        // formatted in the default time zone.
        long rawTimestamp = Utilities.getUnsignedInt(Integer.parseInt(value, 16));
        Calendar calendar = Utilities.getReferenceDate();
        calendar.add(Calendar.SECOND, (int) rawTimestamp);
        Date time = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        String utcTimestamp = sdf.format(time);
        String channels = "";
        for (int i = 8; i <= 11; i++) {
            // Bytes 8 to 11 become percentages of 255 rounded to whole numbers, so 0x80 gives
            // "50%" and 0xFF gives "100%". The trailing comma is trimmed afterwards.
            channels += String.format("%.0f%%", Math.abs((feedbackData[i] & 0xFF) / 255f * 100)) + ",";
        }
        channels = channels.substring(0, channels.length() - 1);
        String gpio = "";
        // Bytes 12 to 14 are shown as hex literals such as "0x1F", separated by commas.
        for (int i = 12; i <= 14; i++) {
            gpio += String.format("0x%02X", feedbackData[i]) + ",";
        }
        gpio = gpio.substring(0, gpio.length() - 1);
        // Only the low seven bits of byte 15 are kept, so 0x85 gives 5.
        int groups = (feedbackData[15] & 0x7F);
        try {
            extraDataContainer.put("deviceId", source);
            extraDataContainer.put("lastUpdated", utcTimestamp);
            extraDataContainer.put("pwm", channels);
            extraDataContainer.put("gpio", gpio);
            extraDataContainer.put("groups", groups + "");

        } catch (Exception ex) {
        }
        return extraDataContainer;
    }

    public static double sin(int angle) {
        // Takes degrees, so sin(30) is about 0.5. Floating-point error remains, so cos(90) returns
        // a tiny non-zero value rather than 0.
        return Math.sin(Math.toRadians(angle));
    }

    public static double cos(int angle) {
        return Math.cos(Math.toRadians(angle));
    }

    public static boolean validEmail(String dest) {
        // Matches the platform email pattern against the whole string.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(dest).matches();
    }

    public static List<Song> getSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries all columns of external audio, sorted by title. Rows whose IS_MUSIC value is 0
        // are skipped, and a null cursor or empty result gives an empty list.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, android.provider.MediaStore.Audio.Media.TITLE);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ARTIST);
            int durationColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.DURATION);
            int musicColumn = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.IS_MUSIC);
            int dataColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);
            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                long thisDuration = musicCursor.getLong(durationColumn);
                boolean thisIsMusic = musicCursor.getInt(musicColumn) != 0;
                String thisData = musicCursor.getString(dataColumn);
                if (thisIsMusic) {
                    songs.add(new Song(thisId, thisTitle, thisArtist, thisDuration, thisData));
                }
            }
            while (musicCursor.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path.
        if (musicCursor != null) {
            musicCursor.close();
        }
        return songs;
    }

    public static byte[][] copy(byte[][] data) {
        // Copies one level deep: each row array is cloned, so changing a byte in the copy leaves
        // the original intact. A null row throws NullPointerException.
        byte[][] cloned = new byte[data.length][];
        for (int i = 0; i < data.length; i++) {
            cloned[i] = data[i].clone();
        }
        return cloned;
    }

    public static void sendCommand(BLEControl bleControl, String targetId, byte[] command) {
        // Wraps the raw bytes in a BLE request addressed to targetId, using the fixed sender
        // service and characteristic constants, and hands it to the BLE controller.
        BLEUuid bleUuid = new BLEUuid.BLEUuidBuilder(Constants.SENDER_SERVICE, Constants.SENDER_CHARACTER)
                .setAddress(targetId).setDataBuffer(command).builder();
        bleControl.sendData(bleUuid);
    }


    public static String getAccessLevel(Context context, int accessLevel) {
        // Unknown numeric levels are shown as the user level.
        switch (accessLevel) {
            case Constants.ACCESS_LEVEL_ADMIN:
                return context.getString(R.string.access_level_admin);
            case Constants.ACCESS_LEVEL_MANAGER:
                return context.getString(R.string.access_level_manager);
            case Constants.ACCESS_LEVEL_USER:
            default:
                return context.getString(R.string.access_level_user);
        }
    }

    public static int getIntAccessLevel(Context context, String accessLevel) {
        // Reverses getAccessLevel by comparing against the same localized strings, so text from
        // another locale or any unknown text maps to the user level.
        if (accessLevel.equals(context.getString(R.string.access_level_manager))) {
            return Constants.ACCESS_LEVEL_MANAGER;
        } else if (accessLevel.equals(context.getString(R.string.access_level_admin))) {
            return Constants.ACCESS_LEVEL_ADMIN;
        }
        return Constants.ACCESS_LEVEL_USER;
    }

    public static Bitmap encodeAsBitmap(Context context, String toQrString, int dimen) throws WriterException {
        BitMatrix result;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded, and a margin of 2 modules keeps a quiet zone. The
        // bitmap's size is taken from the returned matrix rather than from dimen.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        result = new MultiFormatWriter().encode(toQrString, BarcodeFormat.QR_CODE, dimen, dimen, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules take the black colour resource and unset ones white. They fill a
                // row-major pixel array that setPixels copies with stride width.
                pixels[offset + x] = result.get(x, y) ? context.getResources().getColor(R.color.black) :context.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Appends three random letters to the default gateway prefix. The name is not checked for
     * uniqueness.
     */
    public static String defaultGatewayName() {
        // randomLetters gives uppercase letters, e.g. "PLHGW-QZK".
        return Constants.DEFAULT_GATEWAY_PREFIX + randomLetters(3);
    }

    public static String randomLetters(int length) {
        // Draws each letter uniformly from the 26 uppercase letters. A length of 0 or less gives
        // an empty string.
        String randomName = "";
        String model = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < length; i++) {
            randomName += model.charAt(random.nextInt(model.length()));
        }
        return randomName;
    }
}
