/*
 * Loads a comma-separated city table once per process and answers lookups that match one column
 * and return another. The table comes from the raw resource nd_res, which is read as a zip
 * archive, and its city.csv entry is parsed into rows of trimmed strings. getInstance builds and
 * caches the single instance, and every query scans the rows in order. getCodeByName and
 * getNameByCode use column 0 as a code and column 1 as a name, and getCities links a name's code
 * to the rows whose column 2 equals it.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CityTable {
	private static CityTable instance = null;
	private Vector rows;
	
	private CityTable() {
		
	}	
	
	/**
	 * Replaces rows and returns how many rows were kept; lines that split into no fields are
	 * skipped.
	 */
	private int loadCsv(InputStream input) throws IOException {
		rows = new Vector(32);
		
		BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		while (true) {
			String s = in.readLine();
			if (s == null) {
				break;
			}
			String sb[] = TextUtils.split(s, ",");
			if (sb.length == 0) {
				continue;
			}
			
			// Rows with any empty field are skipped
			boolean valid = true;
			for (int i = 0; i < sb.length; i++) {
				if (sb[i].length() == 0) {
					valid = false;
					break;
				}
			}
			if (!valid) {
				continue;
			}
			
			Vector vector = new Vector(4);
			for (int i = 0; i < sb.length; i++) {
				// Fields are trimmed only after the empty check, so a field made only of spaces is
				// kept as an empty string.
				vector.add(sb[i].trim());
			}
			
			rows.add(vector);
		}
		
		in.close();
				
		return rows.size();
	}
	
	public static CityTable getInstance(Context context) {
        CityTable result = null;
		if (instance != null) {
            result = instance;
		} else {
			// The instance is cached before reading starts, so after an IOException every later
			// call returns the same instance with whatever rows were read, or none.
			instance = new CityTable();
			int i = 0;

			try{
				i = context.getResources().getIdentifier("nd_res", "raw", context.getPackageName());

				InputStream raw = context.getResources().openRawResource(i);

				ZipInputStream input = new ZipInputStream(raw);

				while (true) {
					ZipEntry entry = input.getNextEntry();
					if (entry == null) {
						break;
					}
					// Only the first entry named city.csv is parsed; loadCsv reads the zip stream
					// until that entry ends.
					if (!entry.getName().equals("city.csv")) {
						continue;
					}
					instance.loadCsv(input);
					break;
				}
				input.close();
				raw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        result = instance;
		}
		return result;
	}

	/**
	 * Collects column i of every row whose column j equals key exactly. Rows too short for either
	 * index are skipped, and the result is an empty list rather than null when nothing matches.
	 */
	private List getValuesWhere(int i, int j, String key) {
		ArrayList arraylist = new ArrayList(8);
        if (rows != null) {
    		int k = rows.size();
    		for (int index = 0; index < k; index++) {
    			Vector vector = (Vector) rows.elementAt(index);
    			if (vector.size() <= j || vector.size() <= i) {
    				continue;
    			}
    			String s = (String) vector.elementAt(j);
    			if (s.equals(key)) {
    				arraylist.add((String) vector.elementAt(i));
    			}
    		}            
        }
        return arraylist;
	}

	/**
	 * Returns column i of the first row whose column j equals s, or an empty string when no row
	 * does.
	 */
	private String getValueWhere(int i, int j, String s) {
        String result = "";
		if (rows != null) {
    		int k = rows.size();
    		for (int index = 0; index < k; index++) {
    			Vector vector = (Vector) rows.elementAt(index);
    			if (vector.size() <= j || vector.size() <= i) {
    				continue;
    			}
    			String s1 = (String) vector.elementAt(j);
    			if (s1.equals(s)) {
                    result = ((String) vector.elementAt(i));
                    break;
    			}
    		}
		}
        return result;
	}

	/**
	 * Matches column 0 against key and column 2 against val, ignoring case, and returns column 1.
	 * The result is an empty string when nothing matches or no table was loaded.
	 */
	public String lookupName(String val, String key) {
        String result = null;
        int n = 0;
        if (rows != null) {
			n = rows.size();
			result = "";
			for (int index = 0; index < n; index++) {
				Vector vector1 = (Vector) rows.elementAt(index);
				if (((String) vector1.elementAt(0)).equalsIgnoreCase(key)
						&& ((String) vector1.elementAt(2)).equalsIgnoreCase(val)) {
					result = ((String) vector1.elementAt(1));
					break;
				}
			}
        } else {
            Log.e("NdCommplatform Sdk", "Please copy nd2_res.zip file to your project assets directory.");
            result = "";
        }
		return result;
	}

	public List getTopLevelNames() {
		// Rows whose column 3 is an empty string supply the names. An empty result gets one empty
		// entry, so callers always receive a list with at least one item.
		List list = getValuesWhere(1, 3, "");
		if (list.isEmpty()) {
			list.add("");
		}
		return list;
	}

	public List getCities(String state) {
		// Example: if the state's row has code X in column 0, the result is the column 1 names of
		// all rows whose column 2 is X; an unknown state looks up the empty code.
		String pcode = getValueWhere(0, 1, state);
		List list = getValuesWhere(1, 2, pcode);
		if (list.isEmpty()) {
			list.add("");
		}
		return list;
	}

	public String getCodeByName(String name) {
		return getValueWhere(0, 1, name);
	}
	
	public String getNameByCode(String code) {
		return getValueWhere(1, 0, code);
	}
}
