/*
 * Produces a per-device identifier. getUniqueId takes one of two paths. When isExcludedDevice
 * matches the channel or model tag against decoded constants, it resolves a stored random id and
 * pads it with random characters. Otherwise it returns BitmapUtil.readSystemId. resolveId uses a
 * file on external storage when storage is mounted and a private app file otherwise. Each file
 * holds a UUID prefixed by the decoded cipherKey, encrypted with TripleDesCipher and hex-encoded.
 * A last-modified time is saved in SharedPreferences next to each file, and a file whose time no
 * longer matches is not read. All names, paths and keys are kept encoded and pass through
 * BitmapUtil.decode before use.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceIdProvider
{
    /**
     * Compared by isExcludedDevice, after decoding, with the channel tag (A) and the model tag
     * (B).
     */
    private static String excludedKeyA = "CCCECFCDC9CFCFCFCFCFCFCFCFCFCF";
    private static String excludedKeyB = "CFCFCFCFCFCFCFCFCFCFCFCFCFCFCF";
    /**
     * The encoded form is handed to TripleDesCipher. The decoded form is prefixed to every
     * generated id and must appear in any decrypted id for that id to be accepted.
     */
    private String cipherKey = "9C9092D1919BD1";
    private String fileName = "919BA08C9A9C8C";
    /**
     * The decoded prefix, the package name and the decoded suffix form the path whose
     * last-modified time guards the internal file.
     */
    private String packagePrefix = "D09B9E8B9ED09B9E8B9ED0";
    private String packageSuffix = "D09996939A8CD0919BA08C9A9C8C";
    private String fallbackDir = "D08C9B9C9E8D9B";
    private String subDir = "919B9C9092928F939E8B99908D92";
    private String deviceFile = "968B87";
    private String prefsName = "919BA0988A96";
    /**
     * Preference keys for the two saved times. A key that was never written reads back as -1.
     */
    private String fileTimeKey = "8C9B9C9E8D9BAB96929A";
    private String packageTimeKey = "9E8F8FAB96929A";

    /**
     * Uses the external storage root, or the decoded fallback directory when that root is null or
     * empty, then appends the decoded subDir and deviceFile names.
     */
    private String buildExternalPath()
    {
        String deviceDir = Environment.getExternalStorageDirectory().getPath();
        if ((deviceDir == null) || (deviceDir.equals("")))
            deviceDir = BitmapUtil.decode(this.fallbackDir);
        String path = deviceDir + File.separator + BitmapUtil.decode(this.subDir) + File.separator + BitmapUtil.decode(this.deviceFile);

        return path;
    }

    /**
     * Deletes any old file, creates one parent level with mkdir, and writes the content as UTF-8.
     * IOExceptions are swallowed, so a failed write only shows up later as a read that returns
     * null.
     */
    private void writeExternalFile(String content)
    {
        File file = new File(buildExternalPath());
        if (file.exists())
            file.delete();
        try
        {
            file.getParentFile().mkdir();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] data = content.getBytes("utf-8");
            fos.write(data);
            fos.flush();
            fos.close();
        }
        catch (IOException localIOException)
        {
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which replaces the app-private file each time; write errors
     * are swallowed as in writeExternalFile.
     */
    private void writeInternalFile(String content, Context context)
    {
        try
        {
            FileOutputStream fos = context.openFileOutput(BitmapUtil.decode(this.fileName), 0);
            byte[] data = content.getBytes("utf-8");
            fos.write(data);
            fos.flush();
            fos.close();
        }
        catch (IOException localIOException)
        {
        }
    }

    /**
     * Returns false only when an exception is thrown; the boolean returned by commit is not
     * checked.
     */
    private boolean saveFileTime(Context context, long value)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getPrefsEditor(context);
            editor.putLong(BitmapUtil.decode(this.fileTimeKey), value);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private boolean savePackageTime(Context context, long value)
    {
        boolean result = true;
        try
        {
            SharedPreferences.Editor editor = getPrefsEditor(context);
            editor.putLong(BitmapUtil.decode(this.packageTimeKey), value);
            editor.commit();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads only the first line, and returns null when the file is missing or unreadable.
     */
    private String readExternalFile()
    {
        String content = null;
        try
        {
            FileInputStream fis = new FileInputStream(buildExternalPath());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            content = reader.readLine();
        }
        catch (IOException localIOException)
        {
        }

        return content;
    }

    /**
     * Flagged devices get null here; all others get BitmapUtil.readDeviceId.
     */
    public static String getDeviceId(Context context)
    {
        return isExcludedDevice(context) ? null : BitmapUtil.readDeviceId(context);
    }

    private String readInternalFile(Context context)
    {
        String content = null;
        try
        {
            FileInputStream fis = context.openFileInput(BitmapUtil.decode(this.fileName));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            content = reader.readLine();
        }
        catch (IOException localIOException)
        {
        }

        return content;
    }

    /**
     * True when the private file can be opened; the stream is closed at once.
     */
    public boolean hasInternalFile(Context context)
    {
        boolean exists = false;
        try
        {
            String localFileName = BitmapUtil.decode(this.fileName);
            FileInputStream fis = context.openFileInput(localFileName);
            if (fis != null)
            {
                fis.close();
                exists = true;
            }
        }
        catch (IOException localIOException)
        {
        }

        return exists;
    }

    private SharedPreferences getPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(BitmapUtil.decode(this.prefsName), 0);
        return prefs;
    }

    private boolean externalFileExists()
    {
        File file = new File(buildExternalPath());
        boolean exists = file.exists();

        return exists;
    }

    private SharedPreferences.Editor getPrefsEditor(Context context)
    {
        return getPrefs(context).edit();
    }

    /**
     * True only when a time was saved and it equals the external file's current lastModified.
     * File.lastModified returns 0 for a missing file, so a deleted or rewritten file fails the
     * check.
     */
    private boolean isFileTimeMatch(Context context)
    {
        boolean equal = false;
        long fileTime = getFileTime(context);
        if (fileTime != -1L)
        {
            long actualFileTime = new File(buildExternalPath()).lastModified();
            if (fileTime == actualFileTime)
                equal = true;
        }

        return equal;
    }

    private long getFileTime(Context context)
    {
        SharedPreferences prefs = getPrefs(context);
        String key = BitmapUtil.decode(this.fileTimeKey);
        long time = prefs.getLong(key, -1L);
        return time;
    }

    private long getPackageTime(Context context)
    {
        SharedPreferences prefs = getPrefs(context);
        String key = BitmapUtil.decode(this.packageTimeKey);
        long time = prefs.getLong(key, -1L);
        return time;
    }

    /**
     * Example: the id is the decoded cipherKey followed by the UUID text, for instance "<marker>"
     * plus a 36-character UUID. That id is encrypted, hex-encoded, written, and the file's new
     * time saved. The plaintext id is returned, or null if encryption throws; since write errors
     * are swallowed, the id is returned even when nothing was written.
     */
    private String generateExternalId(Context context)
    {
        UUID uuid = UUID.randomUUID();
        String uuidStr = BitmapUtil.decode(this.cipherKey) + uuid.toString();
        TripleDesCipher desCipher = new TripleDesCipher(this.cipherKey);
        try
        {
            byte[] encrypted = desCipher.encryptString(uuidStr);
            writeExternalFile(HexCodec.toHex(encrypted));
            saveFileTime(context, new File(buildExternalPath()).lastModified());
            return uuidStr;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as generateExternalId but writes the private file. The time it saves comes from the
     * package reference path, not from the file just written.
     */
    private String generateInternalId(Context context)
    {
        UUID uuid = UUID.randomUUID();
        String uuidStr = BitmapUtil.decode(this.cipherKey) + uuid.toString();

        TripleDesCipher desCipher = new TripleDesCipher(this.cipherKey);
        try
        {
            byte[] encrypted = desCipher.encryptString(uuidStr);
            writeInternalFile(HexCodec.toHex(encrypted), context);
            savePackageFlag(context);
            return uuidStr;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private void savePackageFlag(Context context)
    {
        String packageFlag = BitmapUtil.decode(this.packagePrefix) + context.getPackageName() + BitmapUtil.decode(this.packageSuffix);
        File packageFile = new File(packageFlag);
        savePackageTime(context, packageFile.lastModified());
    }

    /**
     * Both the saved time and the current time must differ from -1 and be equal.
     * getPackageFileTime returns -1 only if building the path throws; a missing path yields 0.
     */
    private boolean isPackageTimeMatch(Context context)
    {
        boolean equal = false;
        long saveTime = getPackageTime(context);
        if (saveTime != -1L)
        {
            long actualTime = getPackageFileTime(context);
            if (actualTime != -1L)
                if (saveTime == actualTime)
                    equal = true;
        }

        return equal;
    }

    private long getPackageFileTime(Context context)
    {
        try
        {
            String packageFlag = BitmapUtil.decode(this.packagePrefix) + context.getPackageName() + BitmapUtil.decode(this.packageSuffix);
            long lastModified = new File(packageFlag).lastModified();
            return lastModified;
        }
        catch (Exception localException)
        {
        }

        return -1;
    }

    private boolean isExternalMounted()
    {
        String externalState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        boolean result = externalState.equals("mounted");
        return (result);
    }

    /**
     * When external storage is mounted there are three cases. With a saved time, the file is read
     * only if the time matches, otherwise null. With no saved time but an existing file, it is
     * read and its time saved if valid. With no file, a new id is generated. When storage is not
     * mounted, a saved package time means the private file is read only if the time matches.
     * Without a saved time, an id is generated only when no private file exists, so an unmatched
     * existing private file yields null.
     */
    private String resolveId(Context context)
    {
        String uniqueId = null;
        if (isExternalMounted())
        {
            if (getFileTime(context) != -1L)
            {
                if (isFileTimeMatch(context))
                    uniqueId = readDecryptedExternal();
            }
            else if (externalFileExists())
            {
                uniqueId = readDecryptedExternal();
                if (uniqueId != null)
                    saveFileTime(context, new File(buildExternalPath()).lastModified());
            }
            else
            {
                uniqueId = generateExternalId(context);
            }
        }
        else if (getPackageTime(context) != -1L)
        {
            if (isPackageTimeMatch(context))
                uniqueId = readInternalDecrypted(context);
        }
        else if (!hasInternalFile(context))
        {
            uniqueId = generateInternalId(context);
        }

        return uniqueId;
    }

    /**
     * Hex-decodes and decrypts the first line of the external file. A result lacking the decoded
     * cipherKey marker, or any exception during decryption or the marker check, gives null.
     */
    private String readDecryptedExternal()
    {
        String encHex = readExternalFile();
        byte[] encrypted = HexCodec.fromHex(encHex);
        TripleDesCipher desCipher = new TripleDesCipher(this.cipherKey);
        String decryptedId = null;
        try
        {
            decryptedId = desCipher.decryptToString(encrypted);
            String keyStr = BitmapUtil.decode(this.cipherKey);
            if (decryptedId.indexOf(keyStr) == -1) {
                decryptedId = null;
            }
        }
        catch (Exception e)
        {
            decryptedId = null;
            e.printStackTrace();
        }
        return decryptedId;
    }

    /**
     * Private-file counterpart of readDecryptedExternal, with the same marker rule.
     */
    private String readInternalDecrypted(Context context)
    {
        String encHex = readInternalFile(context);
        byte[] encrypted = HexCodec.fromHex(encHex);
        TripleDesCipher desCipher = new TripleDesCipher(this.cipherKey);
        String decryptedId = null;
        try
        {
            decryptedId = desCipher.decryptToString(encrypted);
            String keyStr = BitmapUtil.decode(this.cipherKey);
            if (decryptedId.indexOf(keyStr) == -1) {
                decryptedId = null;
            }
        }
        catch (Exception e)
        {
            decryptedId = null;
            e.printStackTrace();
        }
        return decryptedId;
    }

    /**
     * The channel tag is checked first; the model tag is compared only when the channel tag did
     * not match.
     */
    private static boolean isExcludedDevice(Context context)
    {
        boolean excluded = false;

        String channelA = BitmapUtil.getChannelTag(context);
        String modelB = BitmapUtil.getModelTag(context);
        if ((channelA != null) && channelA.equals(BitmapUtil.decode(excludedKeyA)))
            excluded = true;
        else if ((modelB != null) && modelB.equals(BitmapUtil.decode(excludedKeyB)))
            excluded = true;

        return excluded;
    }

    /**
     * Flagged devices get the resolved id with padding; others get the system id directly. The
     * result is null when resolveId finds nothing.
     */
    public String getUniqueId(Context context)
    {
        String uniqueId = null;
        if (isExcludedDevice(context))
        {
            String orig = resolveId(context);
            if (orig != null)
            {
                // Worked example: for "abcd", two random characters follow index 1 and index 3,
                // giving a b r r c d r r. Length n grows to n + 2*(n/2), so 4 characters become 8.
                StringBuffer buffer = new StringBuffer();
                int i = 0;
                while (i < orig.length())
                {
                    buffer.append(orig.charAt(i));
                    // pad every second character with two filler characters
                    if (i % 2 == 1)
                    {
                        buffer.append((char)BitmapUtil.nextRandomInt());
                        buffer.append((char)BitmapUtil.nextRandomInt());
                    }
                    i++;
                }
                uniqueId = buffer.toString();
            }
        }
        else
        {
            uniqueId = BitmapUtil.readSystemId(context);
        }

        return uniqueId;
    }
}
