/*
 * Static helpers for an Android app: string checks and conversions, date and money formatting,
 * file and folder removal, MD5 digests of strings and files, short random identifiers, image
 * loading and saving, a log timer, and network checks. Many helpers swallow their own exceptions
 * and report failure through the return value, such as false, -1 or null. stringToTimestamp and
 * getMD5 throw to the caller instead. The device and network helpers take their Context from
 * MainApplication.getAppCtx(). setLogTime and getLogTime share the static mlLogStartTime, so
 * getLogTime measures from the latest setLogTime call.
 */
package com.dalrorel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalrorel.book.MainApplication;
import com.dalrorel.model.AppGlobalVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class Utils {
    /**
     * Accepts only non-null, non-empty text that has no "null" substring anywhere, so both "null"
     * and "nullable" give false.
     */
    public static boolean checkNullIssue(String text) {
        boolean isOK = false;
        if (text != null && !text.equals("") && text.indexOf("null") < 0) {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Returns -1 for null, empty, non-numeric or out-of-int-range text, so a parsed "-1" cannot be
     * told apart from a failure.
     */
    public static int string2Int(String text) {
        int result = -1;
        try {
            result = Integer.valueOf(text);
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Expects year-month-day parts split on dashes. Any other part count returns 0, while a
     * non-numeric part throws NumberFormatException to the caller.
     */
    public static long stringToTimestamp(String strDateTime) throws Exception {
        String[] datetime = strDateTime.split("-");
        long result = 0;
        if (datetime.length == 3) {
            // Cleared first, so the time is the start of the day and equal dates give equal values.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            // Calendar months are zero-based, so the parsed month is reduced by one.
            cal.set(Integer.valueOf(datetime[0]), Integer.valueOf(datetime[1]) - 1, Integer.valueOf(datetime[2]));
            result = cal.getTimeInMillis();
        }
        return result;
    }

    /**
     * Formats with the default locale and time zone to minute precision, dropping seconds.
     */
    public static String timeStampToString(long timeStamp) {
        SimpleDateFormat sdh = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdh.format(timeStamp);
    }

    /**
     * Groups thousands, e.g. 1234567 gives "1,234,567"; the separator comes from the default
     * locale's symbols.
     */
    public static String moneyFormat(int money) {
        DecimalFormat formatter = new DecimalFormat("###,###");
        return formatter.format(money);
    }

    /**
     * Text that string2Int cannot parse is formatted as "-1".
     */
    public static String moneyFormat(String money) {
        DecimalFormat formatter = new DecimalFormat("###,###");
        return formatter.format(Utils.string2Int(money));
    }

    /**
     * True when the path ends up a directory, whether newly made or already there. False if it
     * exists as a plain file or creation fails.
     */
    public static boolean createFolder(String path) {
        boolean result = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            result = file.isDirectory();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Deletes depth-first, removing children before their folder because File.delete removes only
     * empty directories. A plain file passed in is deleted directly by the last step.
     */
    public static void delFileByFolder(File dirFile) {
        try {
            if (dirFile.isDirectory()) {

                String[] children = dirFile.list();
                for (int i = 0; i < children.length; i++) {
                    File f = new File(dirFile, children[i]);
                    // recursive delete
                    if (f.isDirectory() == true) {
                        Log.d("DeleteRecursive", "Recursive Call" + f.getPath());
                        delFileByFolder(f);
                    } else {
                        Log.d("DeleteRecursive", "Delete File" + f.getPath());
                        boolean deleted = f.delete();
                        if (!deleted)
                            Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
            // Runs for a directory once its contents are gone, and also for a plain file; its
            // result is not checked.
            dirFile.delete();
        } catch (Exception e) {
            AppGlobalVar.Log("delFileByFolder-Exception: " + e.toString());
        }
    }


    /**
     * Missing folders are ignored, and errors from Commons IO's recursive delete are swallowed.
     */
    public static void delFolder(String folderPath) {
        try {
            File myFilePath = new File(folderPath);
            if (myFilePath.exists()) {
                FileUtils.deleteDirectory(myFilePath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * False when the file is absent, delete fails or an exception occurs.
     */
    public static boolean delFile(String filePath) {
        try {
            File myFilePath = new File(filePath);
            if (myFilePath.exists()) {
                return myFilePath.delete();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * False when the source is absent, renameTo reports failure, or an exception occurs.
     */
    public static boolean renameFile(String oldFilePath, String filePath) {
        try {
            File myOldFilePath = new File(oldFilePath);
            File myFilePath = new File(filePath);
            if (myOldFilePath.exists()) {
                return myOldFilePath.renameTo(myFilePath);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Hashes the message bytes in the platform default charset and returns 32 uppercase hex
     * digits; %032X zero-pads digests whose leading bytes are zero.
     */
    public static String getMD5(String message) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(message.getBytes());
        byte messageDigest[] = digest.digest();
        return String.format("%032X", new BigInteger(1, messageDigest));
    }

    /**
     * calculateMD5 yields lowercase hex while getMD5 yields uppercase, so the case-insensitive
     * comparison accepts a provided digest in either case.
     */
    public static boolean checkMD5(String updateMd5, File updateFile) {

        AppGlobalVar.Log("============= Provided digest: " +updateMd5);

        if (TextUtils.isEmpty(updateMd5) || (updateFile == null)) {
            AppGlobalVar.Log("============= MD5 string empty or updateFile null");
            return false;
        }

        // Null covers a missing algorithm or a file that cannot be opened; a read error partway
        // through throws RuntimeException instead of returning.
        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            AppGlobalVar.Log("============= MD5 calculatedDigest null");
            return false;
        }

        AppGlobalVar.Log("============= Calculated digest: " +calculatedDigest);


        return calculatedDigest.equalsIgnoreCase(updateMd5);
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            Log.e("MD5", "Exception while getting digest", e1);
            return null;
        }

        InputStream fis;
        try {
            fis = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            Log.e("MD5", "Exception while getting FileInputStream", e);
            return null;
        }

        // Streams the file in 8 KB chunks, so a large file is hashed without loading it whole.
        byte[] buffer = new byte[8192];
        int len = 0;
        try {
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            byte[] hashArray = digest.digest();
            BigInteger bigInt = new BigInteger(1, hashArray);
            // toString(16) drops leading zeros, e.g. a digest whose first byte is 0x0A yields 31
            // digits. The next line pads it back to 32.
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            return output;

        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                // fis is set here in every case, because a failed open has already returned.
                fis.close();
            } catch (IOException e) {
                Log.e("MD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Builds a 22-character id from a random UUID. Its first 30 hex digits are split into two
     * 15-digit blocks, and each block becomes 10 base-62 characters; the last two hex digits are
     * appended unchanged.
     */
    public static String getUUID() {

        String uuidHex = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        String result = "";

        for (int i = 0; i < 2; i++) {
            long longVal = 0;
            for (int j = 0; j < 15; j++) {
                // Takes each hex digit's value from its ASCII code. Codes below 58 are '0' to '9'
                // (48 to 57); otherwise 'C' (67) gives 67 - 65 + 10 = 12. Fifteen digits are 60
                // bits, which fits in a long.
                longVal = longVal * 16
                        + ((uuidHex.charAt((i * 15) + j)) < 58 ?
                        (uuidHex.charAt(i * 15 + j) - 48) :
                        ((uuidHex.charAt(i * 15 + j)) - 65 + 10));
            }

            for (int j = 0; j < 10; j++) {
                // Emits the lowest base-62 digit first, mapping 0 to 9 onto '0' to '9', 10 to 35
                // onto 'a' to 'z', and 36 to 61 onto 'A' to 'Z'. For example, cc = 40 gives 65 +
                // 4, which is 'E'.
                long cc = longVal % 62;
                longVal = (long) Math.floor(longVal / 62);
                if (cc < 10) {
                    result = result + (char) (48 + cc);
                } else if (cc < 36) {
                    result = result + (char) (97 + cc - 10);
                } else {
                    result = result + (char) (65 + cc - 36);
                }
            }
        }
        result = result + uuidHex.charAt(30);
        result = result + uuidHex.charAt(31);
        // The random id is replaced by getUniqueID's result only when that string is exactly 22
        // characters long.
        String id_name = getUniqueID();
        if (!id_name.equals("") && id_name.length() == 22) {
            result = id_name;
        }
        return result;
    }

    /**
     * The device id followed by the current epoch milliseconds; the total length depends on the
     * device id.
     */
    public static String getUniqueID() {
        return getIMEIAndroidId() + System.currentTimeMillis();
    }

    /**
     * Tries the telephony device id first. A SecurityException or any other failure is swallowed
     * and ANDROID_ID is tried instead, and the result is null if that lookup returns null.
     */
    public static String getIMEIAndroidId() {
        String device_id = "";
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getAppCtx().getSystemService(Context.TELEPHONY_SERVICE);

            device_id = tm.getDeviceId();
        } catch (Exception e) {
        }

        try {
            // A null device id, as on a device without a phone, also takes the ANDROID_ID.
            if (device_id == null || device_id.equals("")) {
                device_id = Settings.Secure.getString(MainApplication.getAppCtx().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
        }
        return device_id;
    }

    /********************************************************************/
    /***                 Static variables                             ***/
    /********************************************************************/
    public static long mlLogStartTime = 0;

    /********************************************************************/
    /***                 Other functions                              ***/
    /********************************************************************/
    public Bitmap convertToBitmap(String path, int maxW, int maxH) {
        // Loads an image scaled to fit within maxW by maxH and turned upright by its EXIF
        // orientation. Returns null for a null path, a non-positive bound or an undecodable file.
        int orientation = 0;

        if (path == null || maxW <= 0 || maxH <= 0) {
            return null;
        }

        //獲得圖片的Exif Orientation
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only pure rotations are mapped; flipped and transposed EXIF values fall to 0 and are
            // left unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            } else {
                orientation = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            orientation = 0;
        }


        // Get the dimensions of the bitmap
        BitmapFactory.Options option = new BitmapFactory.Options();
        // This bounds-only decode fills outWidth and outHeight without allocating pixels.
        option.inJustDecodeBounds = true;

        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, option);
        int photoW = option.outWidth;
        int photoH = option.outHeight;
        // For 90 or 270 degrees the stored width and height are swapped, so fitting is done on the
        // upright image.
        if (orientation == 90 || orientation == 270) {
            photoW = option.outHeight;
            photoH = option.outWidth;
        }

        // Determine the target size that fits within maxW x maxH
        int viewW = 0;
        int viewH = 0;
        // Keeps the aspect ratio and only shrinks. For example, 4000x3000 into 1000x1000 gives
        // ratio min(0.25, 0.333) = 0.25 and a 1000x750 view, while an image that already fits
        // keeps its size.
        if (photoW > maxW || photoH > maxH) {
            float ratio = Math.min((float) maxW / (float) photoW,
                    (float) maxH / (float) photoH);
            viewW = (int) (ratio * (float) photoW);
            viewH = (int) (ratio * (float) photoH);
        } else {
            viewW = photoW;
            viewH = photoH;
        }

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // Takes the integer sample size from the larger shrink, truncated so the sampled image
        // stays at least view size; the 4000x3000 case gives 4. BitmapFactory rounds values that
        // are not a power of two down to one.
        if (photoW > viewW || photoH > viewH) {
            float scaleW = (float) photoW / viewW;
            float scaleH = (float) photoH / viewH;
            scaleFactor = (int) Math.max(scaleW, scaleH);
        }


        // Decode the image file into a Bitmap sized to fill the view
        option.inJustDecodeBounds = false;
        option.inSampleSize = scaleFactor;

        Bitmap myBitmap = BitmapFactory.decodeFile(path, option);
        if (myBitmap == null) {
            return null;
        }

        Bitmap newBitmap;
        //Rotate
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // Rotation is applied to the sampled bitmap, so its shape now matches the swapped view
            // size computed above.
            Bitmap rotateBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

            if (rotateBitmap == null) {
                return null;
            }
            newBitmap = rotateBitmap;
        } else {
            // The unrotated path decodes the file again with the same options, which lets the
            // first bitmap be recycled below in both branches.
            newBitmap = BitmapFactory.decodeFile(path, option);
        }
        if (myBitmap != null) {
            myBitmap.recycle();
        }

        if (newBitmap == null) {
            return null;
        }
        // Final resize to exactly viewW by viewH.
        return Bitmap.createScaledBitmap(newBitmap, viewW, viewH, true);
    }


    /**
     * Picks the format from the path's extension: PNG only for exactly ".png", which is
     * case-sensitive, and JPEG at quality 100 otherwise. A null bitmap writes nothing, and errors
     * are only printed.
     */
    public static void saveBitmap(Bitmap imageBitmap, String path) {
        if (imageBitmap != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (getIcomType(path).equals(".png")) {
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the extension with its dot when that part is at most four characters and the name is
     * longer than four, else ".jpg". "photo.png" gives 9 - 5 = 4, so ".png"; "a.jpeg" gives 6 - 1
     * = 5, so ".jpg". With no dot, pos is -1, which would need a length under 4, so the default
     * applies.
     */
    public static String getIcomType(String fileName) {

        String type = ".jpg";
        int pos = fileName.lastIndexOf(".");
        if (fileName.length() - pos < 5 && fileName.length() > 4) {
            type = fileName.substring(pos, fileName.length());
        }
        return type;
    }

    /**
     * Starts the timer that getLogTime reads.
     */
    public static void setLogTime() {
        mlLogStartTime = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since the last setLogTime, truncated to int.
     */
    public static int getLogTime() {
        return (int) (System.currentTimeMillis() - mlLogStartTime);
    }

    /**
     * True when any Wi-Fi or mobile network reports connected; other network types are not
     * counted.
     */
    public static boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppCtx()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        for (NetworkInfo ni : networkInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Opens a real connection and returns true only for HTTP 200. Any other code, a malformed URL,
     * a 30-second timeout or any other exception gives false, and an opened connection is
     * disconnected in every case.
     */
    public static boolean checkURL(String httpURL) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL httpurl = new URL(httpURL);
            httpURLConnection = (HttpURLConnection) httpurl.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "Android Application:");
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setConnectTimeout(30 * 1000); //逾時30秒
            httpURLConnection.setReadTimeout(30 * 1000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return false;
    }
}
