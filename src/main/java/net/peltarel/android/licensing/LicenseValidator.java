/*
 * Holds the identity of one license request: the public key, android id, package name, version
 * code, optional in-app purchase id and callback. It turns a client's signed response into either
 * a SignedData or null. verify first checks the DSA signature over the raw bytes, then parses
 * them. It rejects the result on any mismatch in android id, package, user, IMEI, ICCID, validity
 * dates or in-app purchase licenses. A null return means the response is rejected; a non-null one
 * is the parsed data.
 */
package net.peltarel.android.licensing;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Contains data related to a licensing request and methods to verify
 * and process the response.
 */
final class LicenseValidator {
	private static final String SIGNATURE_ALGORITHM = "DSA";
    
    private final PublicKey mPublicKey;
    private final String mAndroidId;
    private final String mPackageName;
    private final String mVersionCode;
    /**
     * Read by LicenseChecker.runChecks to route the outcome back to the caller.
     */
    final LicenseCheckerCallback mLicenseCheckerCallback;
    final String mInAppPurchaseId;

    LicenseValidator(PublicKey publicKey, String androidId, String packageName,
            String versionCode, String inAppPurchaseId,LicenseCheckerCallback callback) {
        mPublicKey = publicKey;
        mAndroidId = androidId;
        mPackageName = packageName;
        mVersionCode = versionCode;
        mInAppPurchaseId = inAppPurchaseId;
        mLicenseCheckerCallback = callback;
    }
    
    /**
     * Tests one in-app license entry, which can match only when its identity equals
     * mInAppPurchaseId. The enabled conditions are then tried in order: user id, IMEI, ICCID,
     * version, expiry. Each failure stops the later ones.
     */
    private boolean verifyInAppPurchaseLicense(SignedData data,SignedData.AppSelfPurchaseLicense aspl,String userid,String imei,String iccid,
            final int checkType){
    	boolean isMatch = false;
    	Logger.d("verifyInAppPurchaseLicense...", this.getClass());
    	Logger.d("aspl.verifyByUserId="+aspl.verifyByUserId, this.getClass());
		Logger.d("aspl.verifyByIMEI="+aspl.verifyByIMEI, this.getClass());
		Logger.d("aspl.verifyByICCID="+aspl.verifyByICCID, this.getClass());
		Logger.d("aspl.verifyByVersion="+aspl.verifyByVersion, this.getClass());
		Logger.d("aspl.verifyByExp="+aspl.verifyByExp, this.getClass());
		
    	if(mInAppPurchaseId.equals(aspl.identity)){
    		// userid
    		boolean useridpass = true;
    		// User ids are compared only for checkType 1, ignoring case; a null on either side
    		// fails.
    		if(checkType==1){
    			Logger.d("verifyByUserId...", this.getClass());
    			if(aspl.verifyByUserId){
    				if(data.userId == null || userid == null || !userid.equalsIgnoreCase(data.userId)){
    					useridpass = false;
    					Logger.d("verifyByUserId Fail", this.getClass());
    				}
    			}
    		}
    		
        	// imei
    		boolean imeipass = true;
    		if(useridpass){
    			if(aspl.verifyByIMEI){
    				// imei and iccid arrive from verify with "0" in place of null, so these calls
    				// do not see null receivers.
    				if(!imei.equals(data.imei)){
        				imeipass = false;
        				Logger.d("verifyByIMEI Fail", this.getClass());
        			}
        		}
    		}
    		
    		// iccid
    		boolean iccidpass = true;
    		if(imeipass){
    			if(aspl.verifyByICCID){
    				if(!iccid.equals(data.iccid)){
        				iccidpass = false;
        				Logger.d("verifyByICCID Fail", this.getClass());
        			}
        		}
    		}
    		
    		// version
    		boolean versionpass = true;
    		if(iccidpass){
    			if(aspl.verifyByVersion){
    				if(!mVersionCode.equals(data.versionCode)){
    					versionpass = false;
    					Logger.d("verifyByVersion Fail", this.getClass());
    				}
    			}
    		}
    		
    		// exp
    		if(versionpass){
    			if(aspl.verifyByExp){
    				// check timezone
    				TimeZone currentTimezone = aspl.timezone;
    				// An expiry check lacking a date or timezone returns true at once, counting as
    				// a match.
    				if(aspl.exp == null || currentTimezone == null){
    					return true;
    				}
    				
                    DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
                    dateFmt.setTimeZone(currentTimezone);
                    String today = dateFmt.format(new Date());
                    // Dates are compared as yyyy-MM-dd strings, whose lexical order equals date
                    // order. An exp equal to today's string gives 0, so the license holds through
                    // its last day.
                    if(aspl.exp.compareTo(today) >= 0){
        				isMatch = true;
        			}
    			}else{
    				isMatch =  true;
    			}
    		}
    	}
    	return isMatch;
    }
    
    private boolean verifyInAppPurchaseLicenses(SignedData data,String userid,String imei,String iccid, final int checkType){
    	boolean isPass = false;
    	// With no in-app purchase id the response passes. With one, some entry in aspLicenses must
    	// match, so a null or empty list fails.
    	if(mInAppPurchaseId == null){
    		isPass =  true;
    	}else{
	    	List licenses = data.aspLicenses;
	    	if(licenses != null && licenses.size() !=0 ){
	    		Iterator it = licenses.iterator();
	    		while(it.hasNext()){
	    			SignedData.AppSelfPurchaseLicense aspl = (SignedData.AppSelfPurchaseLicense)it.next();
	
	    			isPass = verifyInAppPurchaseLicense(data, aspl, userid, imei, iccid, checkType);
	    			if(isPass){
	    				break;
	    			}
	    		}
	    	}
    	}
    	
    	return isPass;
    }
    
    /**
     * Null inputs, a failed verification, an invalid key or a SignatureException all give false;
     * only a missing algorithm throws.
     */
    private boolean verifySignature (byte[] signature, byte[] signedData) {
        boolean verified = false;
        if (signature == null || signedData == null) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(mPublicKey);
            sig.update(signedData);
            if (!sig.verify(signature)) {
            	Logger.e("Signature verification failed.", Client.class);
            } else{
            	verified = true;
            }
        } catch (NoSuchAlgorithmException e) {
            // This can't happen on an Android compatible device.
        	Logger.e("NoSuchAlgorithmException", Client.class);
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
        	Logger.e("InvalidKeyException", Client.class);
        } catch (SignatureException e) {
            // Signature verification failed.
        	Logger.e("SignatureException", e, Client.class);
        }
        return verified;
	}
       
    /**
     * Verifies the signature on the raw data then returns data if valid. Verifies that the
     * response is for the android id and package name of the current context, and checks
     * user, IMEI, ICCID, validity period and in-app purchase licenses.
     * 
     * @param userId current user id
     * @param imei current IMEI, or null
     * @param iccid current ICCID, or null
     * @param signedData signed data containing the response.
     * @param signature signature of the signed data.
     * @param checkType type of the check
     * @return data as SignedData or null
     */
    public SignedData verify(String userId,final String imei,final String iccid,byte[] signedData, byte[] signature, final int checkType) {
        // Verify signature
    	boolean passSign = verifySignature(signature, signedData);
    	// Nothing is parsed until the signature over the raw bytes has passed.
    	if(!passSign){
    		Logger.d("verifySignature fail", this.getClass());
    		return null;
    	}
    	
        final SignedData data;
        try {
        	data = SignedData.parse(signedData);
        	if(Logger.DEBUG)Logger.d("ResponseData: " + data.toString(), LicenseValidator.class);
        } catch (Exception e) {
			if(Logger.ERROR)Logger.e("Could not parse response.", e, LicenseValidator.class);
			return null;
        }
        
        // Verify androidId
        if (data.androidId != null && !data.androidId.equals(mAndroidId)){
        	// A response without an android id is accepted on any device; one that has an id must
        	// equal this device's.
        	if(Logger.DEBUG)Logger.d("AndroidId doesn't match.", LicenseValidator.class);
        	return null;
        }
        
        // Verify packageName
        if (data.packageName == null ||!data.packageName.equals(mPackageName)){
        	// Unlike the android id, the package name is mandatory and must match exactly.
        	if(Logger.DEBUG)Logger.d("Package name doesn't match.", LicenseValidator.class);
        	return null;
        } 
 
        
        // User binding is enforced only when the response asks for it and checkType is 1; the
        // comparison ignores case.
        if (data.licensedByUser && checkType==1){
        	if(data.userId == null || userId == null || !userId.equalsIgnoreCase(data.userId)){
        		Logger.d("User ID don't match.", LicenseValidator.class);
        		return null;
        	}
        }
        // A missing IMEI or ICCID becomes "0", so a device-bound response then matches only if its
        // stored value is "0". The same substituted values feed the in-app checks.
        String currentIMEI = imei == null?"0":imei;
        String currentIMSI = iccid == null?"0":iccid;

        if(data.licensedByIMEI){
        	if(!currentIMEI.equals(data.imei)){
        		if(Logger.DEBUG)Logger.d("IMEI don't match.", LicenseValidator.class);
        		return null;
        	}
        }
        if(data.licensedByIMSI){
        	if(!currentIMSI.equals(data.iccid)){
        		if(Logger.DEBUG)Logger.d("ICCID don't match.", LicenseValidator.class);
        		return null;
        	}
        }
        
        // Check History Status
        if(data.durationStart != null){
            // Today is formatted in the response's timezone, falling back to Asia/Taipei. A start
            // later than today rejects the response; a start equal to today passes.
            DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone currentTimezone = data.timezone;
            if(currentTimezone == null){
            	currentTimezone = TimeZone.getTimeZone("Asia/Taipei");
            }
            dateFmt.setTimeZone(currentTimezone);
            String today = dateFmt.format(new Date());
            if(data.durationStart.compareTo(today) > 0){
            	return null;
            }
        }
        
        if(data.durationEnd != null){
            DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone currentTimezone = data.timezone;
            if(currentTimezone == null){
            	currentTimezone = TimeZone.getTimeZone("Asia/Taipei");
            }
            dateFmt.setTimeZone(currentTimezone);
            String today = dateFmt.format(new Date());
            // An end before today rejects the response; an end equal to today still passes.
            if(data.durationEnd.compareTo(today) < 0){
            	return null;
            }
        }
        
        // Runs last, so in-app licenses are checked only after every response-level condition has
        // passed.
        boolean passInApp = verifyInAppPurchaseLicenses(data,userId,currentIMEI,currentIMSI,checkType);
        Logger.d("verifyInAppPurchase "+(passInApp?"success":"fail"), this.getClass());
        if(!passInApp){
        	return null;
        }
        
        return data;
    }
}
