/*
 * Maps integer address ids to display names, loading the table from one encrypted cache file on
 * external storage or fetching it from the server. load checks the cache directory, validates the
 * file by comparing its name against a digest of its bytes, and checks whether the file was
 * written today. It then parses the file into the static addressMap or starts a version request. A
 * newer version is downloaded, encrypted and saved as the only file in the directory. It is not
 * parsed into the map then, so the names appear only after a later load finds the fresh file.
 * getAddressName falls back to BitmapUtil.convertAddress when an id has no name.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.nd.commplatform.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为地址-行为名称映射类，单例
 */
public class CommandRegistry
{
	/**
	 * Path of the single cache file, set only by prepareCacheDir; isCacheValid, isCacheStale and
	 * readCacheFile all depend on it being set.
	 */
	private static String cachedFileName = null;
	/**
	 * Keyed by Integer address id, filled only by parseAddresses and never cleared here.
	 */
	private static HashMap addressMap = new HashMap();
	private static CommandRegistry instance = null;
	/**
	 * When true, getAddressName returns the address argument untouched.
	 */
	private static boolean disabled;
	
	private CommandRegistry()
	{
	}
	
	public static CommandRegistry getInstance()
	{
		if (instance == null)
			instance = new CommandRegistry();
		return instance;
	}

	/**
	 * @category 获取行为地址对应的名称
	 */
	public static String getAddressName(int id, String address)
	{
		if (!disabled)
		{
			String name = (String) addressMap.get(id);
			
			if (name == null || name.trim().equals("".trim()))
				address = BitmapUtil.convertAddress(address);
			else
				address = name;
		}
		return address;
	}
	
	private static JSONArray getJsonArray(JSONObject object, String name)
	{
		if (object != null)
		{
			if (!object.isNull(name))
			{
				try
				{
					return object.getJSONArray(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * @category 加载列表
	 */
	public static void load(Context context)
	{
		// A map that is already populated short-circuits the whole load, so the cache is read at
		// most once per process unless the map is emptied.
		if (addressMap == null || addressMap.isEmpty())
		{
			if (prepareCacheDir())
			{
				byte[] content = readCacheFile();
				String info = encodeDigest(content);
				
				if (isCacheValid(info))
				{
					if (isCacheStale())
						requestAddresses(context);
					else
						parseAddresses(content);
				}
				else
				{
					clearCache();
					requestAddresses(context);
				}
			}
			else
				requestAddresses(context);
		}
	}
	
	/**
	 * @category 本地缓存内容摘要是否与文件名一致
	 */
	private static boolean isCacheValid(String info)
	{
		boolean valid = true;
		
		File file = new File(cachedFileName);
		String [] parts = file.getName().split("_");
		if (parts == null || parts.length != 2)
			valid = false;
		else
		{
			String name = parts[1];
			
			if (info == null || name == null || name.trim().equals("".trim()) 
				|| ! name.equals(info))
				valid = false;
		}
		return valid;
	}

	private static String getJsonString(JSONObject object, String name)
	{
		String value = null;
		
		if (object != null)
		{
			if (!object.isNull(name))
			{
				try
				{
					value = object.getString(name);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return value;
	}

	/**
	 * Deletes every file in the cache directory but keeps the directory itself.
	 */
	public static void clearCache()
	{
		File file = new File(getCacheDir());
		if (file.exists() && file.isDirectory())
		{
			for (File f: file.listFiles())
				f.delete();
		}
	}

	/**
	 * Posting through new Handler() requires a Looper on the calling thread. On code 0 it digests
	 * the returned "ver" and compares it with the first part of the cached name. It downloads
	 * "data" when there is no cache, when the name is malformed, or when the two differ.
	 */
	private static void requestAddresses(final Context context)
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				VersionDataRequest request = new VersionDataRequest();
				request.execute(context, new ResultCallback()
				{
					
					@Override
					public void callback(int code, Object result)
					{
						onResult(code, (HashMap) result);
					}

					public void onResult(int code, HashMap result)
					{
						if (code == 0)
						{
							String info = encodeDigest(((String) result.get("ver")).getBytes());
							if (cachedFileName == null)
								downloadAddresses(context, info, (String) result.get("data"));
							else
							{
								File file = new File(cachedFileName);
								String [] fs = file.getName().split("_");
								if (fs != null && fs.length == 2)
								{
									String name = fs[0];
									if (! info.equals(name))
										downloadAddresses(context, info, (String) result.get("data"));
								}
								else
									downloadAddresses(context, info, (String) result.get("data"));
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Here name is the value passed on to ContentRequest.fetchContent, and digest is forwarded for
	 * naming the saved file.
	 */
	private static void downloadAddresses(Context context, final String digest, String name)
	{
		ContentRequest request = new ContentRequest();
		request.fetchContent(context, name, new ResultCallback()
		{

			@Override
			public void callback(int code, Object result)
			{
				onResult(code, (String) result);
			}
			
			public void onResult(int code, String data)
			{
				if (code == 0)
					saveCacheFile(data, digest);
			}
		});
	}

	/**
	 * Encrypts the data, then names the file with the digest of the version string and the digest
	 * of the encrypted bytes. Every failure is only printed, so nothing is saved in that case.
	 */
	private static void saveCacheFile(String data, String digest)
	{
		byte[] contents;
		
		TripleDesCipher cip = new TripleDesCipher("YOUR_CIPHER_KEY");
		try
		{
			contents = cip.encryptString(data);
			
			// 文件名：版本摘要_内容摘要
			String baseName = encodeDigest(digest.getBytes()) + "_"
					+ encodeDigest(contents);
			// Clearing the directory first keeps exactly one file, which prepareCacheDir requires
			// to treat the cache as present.
			clearCache();
			
			File file = new File(getCacheDir() + baseName);
			file.getParentFile().mkdir();
			file.createNewFile();
			
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(contents);
			outputStream.flush();
			outputStream.close();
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
	}
	
	/**
	 * If decryption throws, the raw bytes are parsed as they are. Each "List" entry maps every
	 * comma-separated id in "A" to the name in "U"; for example {"U":"n","A":"3,7"} maps 3 and 7
	 * to "n". A later entry overwrites an earlier one for the same id.
	 */
	private static void parseAddresses(byte[] raw)
	{
		
		try
		{
			if (raw != null)
			{
				byte[] plain = raw;

				TripleDesCipher cip = new TripleDesCipher("YOUR_CIPHER_KEY");
				try
				{
					plain = cip.decrypt(raw);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				String config = new String(plain, "utf-8");

				JSONObject jsonObject = new JSONObject(config);
				JSONArray array = getJsonArray(jsonObject, "List");
				
				if (array != null && array.length() > 0)
				{
					int len = array.length();
					for (int i = 0; i < len; i++)
					{
						try
						{
							JSONObject obj = array.getJSONObject(i);
							String name = getJsonString(obj, "U");
							String data = getJsonString(obj, "A");
							String [] addresses = (data == null ? null : data.split(","));
							if (addresses != null && addresses.length > 0)
							{
								for (String s: addresses)
									addressMap.put(Integer.parseInt(s), name);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * @category 计算字节数据的摘要信息
	 */
	private static String encodeDigest(byte[] address)
	{
		String digest = null;
		
		if (address != null)
		{
			DigestUtil digestUtil = new DigestUtil();
			digest = digestUtil.digestHex(address);
		}
		
		return digest;
	}
	
	/**
	 * @category 缓存目录
	 */
	private static String getCacheDir()
	{
		String baseDir = Environment.getExternalStorageDirectory().getPath();
		if (baseDir == null || baseDir.equals(""))
			baseDir = "/sdcard";
		return baseDir + File.separator + "ndcommplatform"
				+ File.separator + "comm" + File.separator + "adrs"
				+ File.separator;
	}
	
	/**
	 * Returns true only when the directory holds exactly one file, which is remembered in
	 * cachedFileName. Zero or several files are all deleted, and a missing directory is created;
	 * both cases return false.
	 */
	private static boolean prepareCacheDir()
	{
		boolean cached = false;
		
		File file = new File(getCacheDir());
		if (file.exists() && file.isDirectory())
		{
			File [] files = file.listFiles();
			if (files != null)
			{
				if (files.length == 1)
				{
					cachedFileName = files[0].getPath();
					cached = true;
				}
				else
				{
					for (File f: files)
						f.delete();
				}
			}
		}
		else
			file.mkdirs();
		
		return cached;
	}
	
	/**
	 * @category 判断缓存是否过期
	 */
	private static boolean isCacheStale()
	{
		boolean stale = false;
		
		File file = new File(cachedFileName);
		long lastModified = file.lastModified();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		if (! sdf.format(new Date()).equals(sdf.format(new Date(lastModified))))
			stale = true;
		
		return stale;
	}
	
	/**
	 * Grows the result by copying on each 1024-byte read. An empty or unreadable file returns
	 * null, whose digest is also null.
	 */
	private static byte[] readCacheFile()
	{
		byte[] data = null;
		
		try
		{
			FileInputStream in = new FileInputStream(new File(cachedFileName));
			byte[] b = null;
			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = in.read(buffer)) != -1)
			{
				if (b == null)
				{
					b = new byte[n];
					System.arraycopy(buffer, 0, b, 0, n);
				}
				else
				{
					byte[] b_ = new byte[b.length + n];
					System.arraycopy(b, 0, b_, 0, b.length);
					System.arraycopy(buffer, 0, b_, b.length, n);
					b = b_;
				}
			}
			data = b;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return data;
	}

	public static void setDisabled(boolean disabled)
	{
		CommandRegistry.disabled = disabled;
	}
}
