/*
 * Static helpers for the account screens: file size text, profile summaries for users and
 * strangers, name and password checks, JSON and text file access, device queries and a cached
 * screen class. Several helpers read shared state. The current year, month and day come from the
 * string returned by AccountService's getUserHeadUrl when it is long enough, and getScreenClass
 * stores its result in UrlConstants.screenClass. Checks that reject input also show a toast
 * through ToastUtil before returning false.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DateUtils {
    /**
     * Pool of six tip strings; randomTip picks one index from it with equal chance.
     */
    private static int[] tipIds = {
        ResourceIds.StringIds.tip1,
        ResourceIds.StringIds.tip2,
        ResourceIds.StringIds.tip3,
        ResourceIds.StringIds.tip4,
        ResourceIds.StringIds.tip5,
        ResourceIds.StringIds.tip6
        };


    public static String getSystemVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * 转换文件大小
     * 
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString;
        // Below 512 bytes the raw count is shown. Below 500 KB it is shown in KB, below 500 MB in
        // MB, and above that in GB, always with two decimals. For example, 1536 gives 1.50KB, 512
        // gives 0.50KB and 614400 gives 0.59MB.
        if (fileS < 512) {
            fileSizeString = fileS + "B";
        } else if (fileS < 500 * 1024) {
            fileSizeString = df.format((float) fileS / 1024) + "KB";
        } else if (fileS < 500 * 1024 * 1024) {
            fileSizeString = df.format((float) fileS / (1024 * 1024))+ "MB";
        } else {
            fileSizeString = df.format((float) fileS / (1024 * 1024 * 1024))+ "GB";
        }
        return fileSizeString;
    }
    
    public static String getSubscriberId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
      
    public static String getFriendName(Context context, NdFriendUserInfo friend) {
        return friend.getUser().getNickName();
    }
        
    /**
     * Joins up to three parts with commas: a gender label from getExtra, then the remark, then the
     * rank and the age suffix. The alias follows the remark directly, with no separator, when the
     * two differ, and it stands alone when the remark is empty. Remark A, alias B and rank 20 give
     * the label, then ,AB,20 and the suffix; empty parts add no comma.
     */
    public static String getStrangerDescription(Context context,
            NdStrangerUserInfo user) {
        StringBuilder builder = new StringBuilder();
        Gender sex = user.getExtra();
        if (sex == Gender.Male) {
            builder.append(context.getResources().getString(ResourceIds.StringIds.strangerMale));
        } else if (sex == Gender.Female) {
            builder.append(context.getResources().getString(ResourceIds.StringIds.strangerFemale));
        } else {
            builder.append("");
        }
        String remark = user.getRemark();
        String alias = user.getAlias();
        if (remark != null && !remark.equals("")) {
            // A comma is added only when text precedes it, so the result never starts with one.
            builder.append((builder.length() > 0) ? "," : "");
            if (remark.equals(alias)) {
                builder.append(remark);
            } else {
                builder.append(remark);
                builder.append(alias);
            }
        } else if (alias != null && !alias.equals("")) {
            builder.append((builder.length() > 0) ? "," : "");
            builder.append(alias);
        } else {
            builder.append("");
        }
        int rank = user.getRank();
        if (rank == 0) {
            builder.append("");
        } else {
            builder.append((builder.length() > 0) ? "," : "");
            builder.append(rank);
            builder.append(context.getResources().getString(ResourceIds.StringIds.ageSuffix));
        }
        return builder.toString();
    }
        
    /**
     * Builds the same comma-joined layout as getStrangerDescription from this user's fields. It
     * starts with a gender label from getBirthday. Next come getRegionCode and getCity, combined
     * as remark and alias are there. Last comes an age derived from getEmail, followed by the age
     * suffix and a trailing space.
     */
    public static String getUserDescription(Context context, NdUserInfo user) {
        StringBuilder builder = new StringBuilder();
        Gender sex = user.getBirthday();
        if (sex == Gender.Male) {
            builder.append(context.getResources().getString(ResourceIds.StringIds.userMale));
        } else if (sex == Gender.Female) {
            builder.append(context.getResources().getString(ResourceIds.StringIds.userFemale));
        } else {
            builder.append("");
        }
        String avatarUrl = user.getRegionCode();
        String avatarUrlForRegion = user.getCity();
        if (avatarUrl != null && !avatarUrl.equals("")) {
            builder.append((builder.length() > 0) ? "," : "");
            if (avatarUrl.equals(avatarUrlForRegion)) {
                builder.append(avatarUrl);
            } else {
                builder.append(avatarUrl);
                builder.append(avatarUrlForRegion);
            }
        } else if (avatarUrlForRegion != null && !avatarUrlForRegion.equals("")) {
            builder.append((builder.length() > 0) ? "," : "");
            builder.append(avatarUrlForRegion);
        } else {
            builder.append("");
        }

        int age = 0;
        // A non-blank getEmail is parsed as a year and must be numeric, or Integer.parseInt
        // throws. If getCurrentYear returns Y and the value is Y minus 25, age is 25. A value of 0
        // gives an age equal to Y, which is reset to 0.
        if (user.getEmail().trim().length() > 0) {
            int currentYear = getCurrentYear();
            age = currentYear - Integer.parseInt(user.getEmail().trim());
            if (age == currentYear) {
                age = 0;
            }
        }
        // A year after the current one would give a negative age; it is clamped to 0 so no age is
        // printed.
        age = age < 0 ? 0 : age;
        if (age == 0) {
            builder.append("");
        } else {
            builder.append((builder.length() > 0) ? "," : "");
            builder.append(age);
            builder.append(context.getResources().getString(ResourceIds.StringIds.ageSuffix));
            builder.append(" ");
        }
        return builder.toString();
    }
          
    /**
     * Returns null for a null user or when any of the three parts is empty or 0. Otherwise it pads
     * the second and third parts to two digits, so parts Y, 5 and 17 give Y-05-17.
     */
    public static String formatBirthday(NdUserInfo userInfo) {
        if (null == userInfo || 0 == userInfo.getEmail().length()
                || 0 == userInfo.getPhone().length() || 0 == userInfo.getRealName().length()
                || userInfo.getEmail().equalsIgnoreCase("0")
                || userInfo.getPhone().equalsIgnoreCase("0")
                || userInfo.getRealName().equalsIgnoreCase("0")) {
            return null;
        }
        return userInfo.getEmail() + "-" +
        (userInfo.getPhone().length() < 2 ? "0" : "") + userInfo.getPhone() + "-" +
        (userInfo.getRealName().length() < 2 ? "0" : "") + userInfo.getRealName();
    }
    
    /**
     * Uses the non-blank getExtra of the record AccountService returns for name. It falls back to
     * normalName when name is null, no record exists or that value is blank.
     */
    public static String resolveName(String name, String normalName) {
        if (name != null) {
            CopyableUserInfo userInfo = AccountService.getInstance().getBuyInfo(name);
            if (userInfo != null) {
                String decoratedName = userInfo.getExtra();
                if ((decoratedName != null) && (decoratedName.trim().length() > 0)) {
                    normalName = decoratedName;
                }
            }
        }
        
        return normalName;
    }
    
    /**
     * Indexes the list by getCode. Every element must be a BindingInfo, and when two share a code
     * the later one wins.
     */
    public static HashMap toUserMap(List userList) {
        HashMap userMap = new HashMap();
                
        Iterator iterator = userList.iterator();
        while (iterator.hasNext()) {
            BindingInfo userInfo = (BindingInfo) iterator.next();
            userMap.put(userInfo.getCode(), userInfo);
        }
        
        return userMap;
    }

    /**
     * Replaces any file at the path with the JSON text encoded as UTF-8. I/O errors are only
     * printed, and the method returns normally either way.
     */
    public static void writeJsonFile(String strFilePath, JSONObject data) {
        try {
            File file = new File(strFilePath);            
            if (file.exists()) { // 存在 删除
                file.delete();
            }
            // 不存在创建
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.toString().getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
        
    public static boolean isSizeInvalid(int length) {
        // Accepts lengths from 0 up to, but not including, 20971520 (20 MB).
        return  ((length < 0) || (length >= (20 * 1024 * 1024)));
    }
    
    /**
     * A null or empty name shows the empty-name toast. Any other name goes on to checkNotBlank,
     * which shows its own toast for all-blank input.
     */
    public static boolean validateInput(Context context, String alias) {
        boolean flag = true;
        if (alias == null || 0 == alias.length()) {
            ToastUtil.showMessage(context, ResourceIds.StringIds.emptyNameError);
            flag = false;
        } else {
            flag = checkNotBlank(context, alias);
        }
        return flag;
    }
    
    /**
     * 判断字符串是否包含特殊字符.
     * 包含 返回true;
     * 不包含，返回false;
     * @param str
     * @return
     */
    public static boolean hasSpecialChar(String str){
        boolean bln =false; 
        // Character.isLetter also accepts non-Latin letters, so Chinese characters do not count as
        // special here. An empty string returns false.
        for(int i=0;i<str.length();i++){ 
            char c = str.charAt(i);
            if(!Character.isDigit(c)&&!Character.isLetter(c)){
                bln = true; 
                return bln;
            } 
        } 
        return bln;
    }
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
      

    public static String randomTip(Context context) {
        Random rand = new Random();
        // A new Random is made on each call; the index falls between 0 and tipIds.length - 1.
        int index = rand.nextInt(tipIds.length);
        return context.getResources().getString(tipIds[index]);
    }


    /**
     * Applies the same region and city rule as getUserDescription, without gender or age. The
     * result is the region code, followed directly by the city when it differs, or the city alone
     * when the region code is empty.
     */
    public static String getUserContact(Context context, NdUserInfo user) {
        StringBuilder builder = new StringBuilder();    
        String avatarUrl = user.getRegionCode();
        String avatarUrlForRegion = user.getCity();
        if (avatarUrl != null && !avatarUrl.equals("")) {
            builder.append((builder.length() > 0) ? "," : "");
            if (avatarUrl.equals(avatarUrlForRegion)) {
                builder.append(avatarUrl);
            } else {
                builder.append(avatarUrl);
                builder.append(avatarUrlForRegion);
            }
        } else if (avatarUrlForRegion != null && !avatarUrlForRegion.equals("")) {
            builder.append((builder.length() > 0) ? "," : "");
            builder.append(avatarUrlForRegion);
        } else {
            builder.append("");
        }
        return builder.toString();
    }

    /**
     * Null or empty input returns true with no toast, so callers must check for emptiness first,
     * as validateInput does. Only space, newline and carriage return count as blank, so a tab
     * counts as visible. An all-blank name shows the blank-name toast and returns false.
     */
    public static boolean checkNotBlank(Context context, String nickName) {
        if (nickName == null || 0 == nickName.length()) {
            return true;
        }
        int length = nickName.length();
        boolean hasValidCharacter = false;
        for (int i = 0; i < length; i++) {
            char c = nickName.charAt(i);
            if (c != ' ' && c != '\n' && c != '\r') {
                hasValidCharacter = true;
                break;
            }
        }
        if (!hasValidCharacter) {
            ToastUtil.showMessage(context, ResourceIds.StringIds.blankNameError);
        } else {
            return true;
        }
        return false;
    }
    
    /**
     * Requires 6 to 12 characters made only of letters and digits, with no Chinese characters and
     * no spaces. For example, abc123 passes, abc12 is too short, and abc_123 fails hasSpecialChar.
     */
    public static boolean isValidPassword(String pwd) {
        return (pwd != null
                && !pwd.trim().equals("".trim()) 
                && pwd.length() >= 6
                && pwd.length() <= 12 
                && !containsChinese(pwd) 
                && !containsSpace(pwd)
                && !hasSpecialChar(pwd));
    }
    
    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // When getUserHeadUrl returns at least four characters, the first four are parsed as the
        // year and must be digits; otherwise the device calendar year is used. getCurrentMonth and
        // getCurrentDay read the same string at positions 5-6 and 8-9.
        return AccountService.getInstance().getUserHeadUrl()!=null&&AccountService.getInstance().getUserHeadUrl().length()>=4?
                Integer.parseInt(AccountService.getInstance().getUserHeadUrl().substring(0, 4))
                : currentYear;
    }
    
    public static boolean isWifiConnected(Context ctx) { 
        ConnectivityManager cMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo wnifi = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
        // Reports true only when the Wi-Fi network is both available and connected.
        return wnifi.isAvailable() && wnifi.isConnected(); 
    }

    /**
     * Tests each character on its own against the range U+4E00 to U+9FA5. A null or blank string
     * returns false.
     */
    public static boolean containsChinese(String pwd) {
        if (pwd == null || pwd.trim().equals("".trim()))
            return false;
        for (int i = 0; i < pwd.length(); i++) {
            String ss = pwd.substring(i, i + 1);
            if (Pattern.matches("[\u4e00-\u9fa5]", ss)) {
                return true;
            }
        }
        return false;
    }

    public static int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
       
        // Subtracts 1 so the value matches Calendar.MONTH, which counts from 0; for a string
        // xxxx-03-15 this returns 2.
        return AccountService.getInstance().getUserHeadUrl() != null
                && AccountService.getInstance().getUserHeadUrl().length() >= 7 ? 
                Integer.parseInt(AccountService.getInstance()
                        .getUserHeadUrl().substring(5, 7)) - 1 
                        : currentMonth;
    }
    
    /**
     * Computed once and stored in UrlConstants.screenClass, where -1 means not yet computed. Later
     * calls return the stored value without reading the display.
     */
    public static int getScreenClass(Context context) {
        if (UrlConstants.screenClass != -1)
            return UrlConstants.screenClass;
        
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        
        int max = width < height ? height : width;
        // Class 2 needs both an app id other than UrlConstants.referenceId and a longer side over
        // 480 pixels. On such an app, an 800x480 screen gives 2 and a 480x320 screen gives 1.
        if (AccountService.getInstance().getAppId() != UrlConstants.referenceId && max > 480) {
            UrlConstants.screenClass = 2;
        } else {
            UrlConstants.screenClass = 1;
        }
        
        return UrlConstants.screenClass;
    }
    
    public static boolean containsSpace(String pwd) {
        if (pwd == null) {
            return false;
        }
        // Only the plain space character counts; tabs and other whitespace are not detected.
        if (pwd.indexOf(" ") != -1) {
            return true;
        }
        return false;
    }
    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        // For xxxx-03-15 this returns 15; a string shorter than ten characters falls back to the
        // calendar day.
        return AccountService.getInstance().getUserHeadUrl() != null
                && AccountService.getInstance().getUserHeadUrl().length() >= 10 ? 
                Integer.parseInt(AccountService.getInstance().getUserHeadUrl().substring(8, 10))
                : currentDay;
    }
      
    public static String readFileAsString(String fPath){
        try {
            // Reads the whole file in 1 KB chunks, copying the whole buffer into a larger array
            // for each chunk, then decodes it as UTF-8. Returns null when the file is missing or
            // reading fails.
            FileInputStream fin = new FileInputStream(new File(fPath));
            byte []dataBuf = null;
            byte[] buf = new byte[1024];
            int n = -1;    
            byte []newBuf;
            dataBuf = new byte[0];
            while ((n=fin.read(buf))!= -1) {
                newBuf = new byte[ dataBuf.length + n ];
                System.arraycopy(dataBuf, 0, newBuf, 0, dataBuf.length);
                System.arraycopy(buf, 0, newBuf, dataBuf.length, n);
                dataBuf = newBuf;
            }
            fin.close();
            return new String(dataBuf, "utf-8");
        } catch (FileNotFoundException e) {
            
        } catch (UnsupportedEncodingException e) {
            
        } catch (IOException e) {
            
        }
        return null;
    }
}
