/*
 * Parses a license XML payload with a SAX handler into a SignedData record. parse() builds the
 * parser, hands it a ParseHandler, and returns whatever record the handler built, or null when
 * parsing throws. The handler creates the record when a license element opens, appends an
 * AppSelfPurchaseLicense to its list for each appSelfPurchase element, and fills fields from each
 * element's trimmed text when that element closes. Fields stay unset (null or false) when their
 * element is absent, empty or unparseable, and isMonthlyApp and toString read them afterwards.
 */
package net.peltarel.android.licensing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;

/**
 * 代表的是 License 可读资料的部分
 */
final class SignedData {

    /**
     * 代表的是將此 License 授权给 app 本身购买的资讯
     */
    static class AppSelfPurchaseLicense {
        /**
         * Normalized yyyy-MM-dd text of the exp element; stays null if the element is missing or
         * its text does not parse.
         */
        String exp;
        /**
         * Each verifyBy flag becomes true only when its element's text is exactly 1; any other
         * text leaves it false.
         */
        boolean verifyByExp;
        boolean verifyByICCID;
        boolean verifyByIMEI;
        boolean verifyByUserId;
        boolean verifyByVersion;
        /**
         * Filled from the text of the identify element, matched with exact case.
         */
        String identity;
        TimeZone timezone;
    }

    /**
     * 使用 xml 剖析取得 {@link net.peltarel.android.licensing.SignedData} 内容
     */
    private static final class ParseHandler extends org.xml.sax.helpers.DefaultHandler {
        /**
         * The appSelfPurchase entry opened most recently; the second block of endElement writes
         * into it, and it is never cleared, so matching elements after that entry closes still
         * land in the last entry.
         */
        private AppSelfPurchaseLicense aspLicense;
        /**
         * Collects character data for the current element, which may arrive in several chunks; it
         * is created in startDocument and cleared only in endElement after being read.
         */
        private StringBuilder builder;
        /**
         * Null until a license element opens; endElement ignores every element while it is null.
         */
        private SignedData license;

        @Override
        public void characters(final char[] ch, final int start, final int length) throws org.xml.sax.SAXException {
            super.characters(ch, start, length);
            String tmp = new String(ch, start, length);
            builder.append(tmp);
        }

        @Override
        public void endElement(final String ns, final String loc, final String qName) {
            // Trimming makes whitespace-only content count as empty so it is skipped below;
            // resetting the buffer keeps one element's text out of the next.
            String currentValue = builder.toString().trim();
            builder.setLength(0);
            // Uses the qualified name, falling back to the local name when the parser supplies an
            // empty or null qName.
            String tag = qName == null || qName.trim().length() == 0 ? loc : qName;
            if (license == null || tag == null || currentValue == null ||
                    currentValue.length() == 0) {
                return;
            }

            // Most license tags here match ignoring case, while tz, androidId and every
            // appSelfPurchase tag below must match exactly.
            if (tag.equalsIgnoreCase("appPackageId")) {
                license.packageName = currentValue;

            } else if (tag.equalsIgnoreCase("durationEnd")) {
                // Parsing and then formatting normalizes the text, so a month written as 1 comes
                // back as 01; SimpleDateFormat is lenient by default, so an out-of-range month
                // rolls into the next year instead of failing. Text that does not parse is logged
                // and leaves the field null.
                String fmt = "yyyy-MM-dd";
                SimpleDateFormat f = new SimpleDateFormat(fmt);
                try {
                    Date date = f.parse(currentValue);
                    license.durationEnd = f.format(date);
                } catch (Exception e) {
                    Logger.e("License's durationEnd: " + currentValue, e, ParseHandler.class);
                }

            } else if (tag.equalsIgnoreCase("durationStart")) {
                String fmt = "yyyy-MM-dd";
                SimpleDateFormat f = new SimpleDateFormat(fmt);
                try {
                    Date date = f.parse(currentValue);
                    license.durationStart = f.format(date);
                } catch (Exception e) {
                    Logger.e("License's parse durationStart: " + currentValue, e, ParseHandler.class);
                }

            } else if (tag.equalsIgnoreCase("IMEI")) {
                license.imei = currentValue;

            } else if (tag.equalsIgnoreCase("IMSI")) {
                license.iccid = currentValue;

            } else if (tag.equalsIgnoreCase("userId")) {
                license.userId = currentValue;

            } else if (tag.equalsIgnoreCase("licensedByIMEI") && currentValue.equals("true")) {
                license.licensedByIMEI = true;

            } else if (tag.equalsIgnoreCase("licensedByIMSI") && currentValue.equals("true")) {
                license.licensedByIMSI = true;

            } else if (tag.equalsIgnoreCase("licensedByUser") && currentValue.equals("true")) {
                license.licensedByUser = true;

            } else if (tag.equalsIgnoreCase("version")) {
                license.versionCode = currentValue;

            } else if (tag.equalsIgnoreCase("priceType")) {
                license.priceType = currentValue;

            } else if (tag.equals("tz")) {
                // TimeZone.getTimeZone does not throw on an unknown ID; it returns GMT, so an
                // unrecognized tz value becomes GMT rather than reaching the catch.
                try {
                    TimeZone timezone = TimeZone.getTimeZone(currentValue);
                    license.timezone = timezone;
                } catch (Exception e) {
                    Logger.e("License's parse tz: " + currentValue, e, ParseHandler.class);
                }

            } else if (tag.equals("androidId")) {
                license.androidId = currentValue;
            }

            // Runs in addition to the chain above, so it is checked for every tag, but it only has
            // an effect once an appSelfPurchase element has been seen.
            if (aspLicense != null) {
                if (tag.equals("identify")) {
                    aspLicense.identity = currentValue;

                } else if (tag.equals("verifyByIMEI") && "1".equals(currentValue)) {
                    aspLicense.verifyByIMEI = true;

                } else if (tag.equals("verifyByICCID") && "1".equals(currentValue)) {
                    aspLicense.verifyByICCID = true;

                } else if (tag.equals("verifyByUserID") && "1".equals(currentValue)) {
                    aspLicense.verifyByUserId = true;

                } else if (tag.equals("verifyByExp") && "1".equals(currentValue)) {
                    aspLicense.verifyByExp = true;

                } else if (tag.equals("verifyByVersion") && "1".equals(currentValue)) {
                    aspLicense.verifyByVersion = true;

                } else if (tag.equals("exp")) {
                    // Same parse-then-format normalization as the license dates, stored on the
                    // current appSelfPurchase entry.
                    String fmt = "yyyy-MM-dd";
                    SimpleDateFormat f = new SimpleDateFormat(fmt);
                    try {
                        Date date = f.parse(currentValue);
                        aspLicense.exp = f.format(date);
                    } catch (Exception e) {
                        Logger.e("License's parse durationStart: " + currentValue, e, ParseHandler.class);
                    }
                } else if(tag.equals("timezone")){
                    try {
                        TimeZone timezone = TimeZone.getTimeZone(currentValue);
                        aspLicense.timezone = timezone;
                    } catch (Exception e) {
                        Logger.e("License's parse timezone: " + currentValue, e, ParseHandler.class);
                    }
                }
            }
        }

        /**
         * Null if the document never opened a license element.
         */
        public SignedData getLicense() {
            return this.license;
    	}
		
        @Override
        public void startDocument() throws org.xml.sax.SAXException {
            super.startDocument();
            // A fresh buffer per document, so text left from an earlier parse cannot leak in.
            builder = new StringBuilder();
        }

        @Override
        public void startElement(final String nsURI, final String loc, final String qName, final Attributes attrs) throws org.xml.sax.SAXException {
            super.startElement(nsURI, loc, qName, attrs);
            String qname = qName == null || qName.trim().length() == 0 ? loc : qName;
            if (qname == null) {
                return;
            }

            // A second license element replaces the record and discards what the first one
            // collected.
            if (qname.equalsIgnoreCase("license")) {
                license = new SignedData();

            } else if (qname.equalsIgnoreCase("appSelfPurchase")) {
                // The entry goes into the list immediately and is filled as its child elements
                // close; this relies on a license element already being open.
                aspLicense = new AppSelfPurchaseLicense();
                license.aspLicenses.add(aspLicense);
            }
        }
    }
	
    String androidId;

    /**
     * Raw list of AppSelfPurchaseLicense entries in document order; the constructor creates it, so
     * it is never null.
     */
    ArrayList aspLicenses;

    String durationStart;

    String durationEnd;
    String iccid;

    String imei;

    boolean licensedByIMEI;
    boolean licensedByIMSI;

    boolean licensedByUser;

    String packageName;

    /* 代号 2 = 包时段 */
    String priceType;

    TimeZone timezone;

    String userId;

    String versionCode;

    /**
     * Private, so records are only created by the parse handler.
     */
    private SignedData() {
    	aspLicenses = new ArrayList();
    }

    static SignedData parse(byte[] xml) {
        SignedData TmpSignedData = null;
        SAXParserFactory parserfactory = SAXParserFactory.newInstance();
        try {
            // Disabling external entities stops the parser from pulling outside content named in
            // the license XML; if the factory rejects these features, parsing goes on with its
            // defaults.
            parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser does not support these features; keep its defaults
        }
    	try {
    		SAXParser parser = parserfactory.newSAXParser();
    		java.io.InputStream inputstream = new java.io.ByteArrayInputStream(xml);
    		ParseHandler Handler = new ParseHandler();
    		// Any failure, including malformed XML or a null array, is caught and logged, and the
    		// method then returns null.
    		parser.parse(inputstream, Handler);
    		TmpSignedData = Handler.getLicense();
    	} catch(Throwable e) {
            Logger.e("LicenseTool.parseLicense()", e, SignedData.class);
    	}
            return TmpSignedData;
    }

    /**
     * priceType 为 2 时代表包月制 app。
     */
    boolean isMonthlyApp() {
        // Putting the constant first means a null priceType gives false instead of throwing.
        return "2".equals(this.priceType);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Leaves out the flags, timezone and appSelfPurchase list; null fields print as null.
        Object[] args = {androidId, packageName, versionCode, priceType,
                userId, imei, iccid, durationEnd, durationStart};
        final String tmpString = String.format("\nandroidId=%s\npackageName=%s\nversionCode=%s\npriceType=%s\nuserId=%s\nimei=%s\niccid=%s\ndurationEnd=%s\ndurationStart=%s", args);
        builder.append(tmpString);
        return builder.toString();
    }
}
