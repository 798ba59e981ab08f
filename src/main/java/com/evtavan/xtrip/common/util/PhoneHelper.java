/*
 * Normalizes Russian-style phone numbers, given as separate country, city, number and extension
 * strings, into a PhoneNumber. getCorrectNumber tries three stages in order: it cleans the
 * separate fields, then parses them joined into one string with a regex, then matches the bare
 * digits against a fixed pattern. It returns null when no stage yields a number. isNumberCorrect
 * builds on it by checking that normalization changed nothing.
 */
package com.evtavan.xtrip.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneHelper {
    /**
     * Only formats the parts, so 7, 495 and 1234567 give +7(495)1234567; nothing is checked or
     * cleaned.
     */
    public static String getPhoneNumber(String countryCode,String cityCode,String phone){
        return String.format("+%s(%s)%s",countryCode,cityCode,phone);
    }
    /**
     * True only when a normalized number exists and all four of its parts equal the inputs. A
     * country written as 8, or a city written in parentheses, therefore yields false even though
     * getCorrectNumber accepts it.
     */
    public static boolean isNumberCorrect(String originalCountryCode,String originalCityCode,String originalNumber,String originalExtension){
        PhoneNumber number = PhoneHelper.getCorrectNumber(originalCountryCode,originalCityCode,originalNumber,originalExtension);
        if(number==null)
            return false;
        if(MiscUtil.equals(originalCountryCode,number.getCountryCode())
                && MiscUtil.equals(originalCityCode,number.getCityCode())
                    && MiscUtil.equals(originalNumber,number.getNumber())
                && MiscUtil.equals(originalExtension,number.getExtension()))
            return true;
        else
            return false;
    }
    public static PhoneNumber getCorrectNumber(String originalCountryCode,String originalCityCode,String originalNumber,String originalExtension){
        String countryCode=originalCountryCode;
        String cityCode=originalCityCode;
        String number=originalNumber;
        String extension=originalExtension;
        String localCountry = trim(countryCode);
        String localCity = trim(cityCode);
        String localNumber = trim(number);
        final String codes = "495|499|916|915|903|905|910|926|800";
        if (localCity!=null && localCity.length() > 0 && localNumber !=null && localNumber.length() > 0) {
            // An empty country or a trunk prefix of 8 both mean code 7, and a leading plus is
            // dropped.
            if(localCountry == null || localCountry.length() == 0) {
                localCountry = "7";
            } else if("8".equals(localCountry)) {
                localCountry = "7";
            } else if(localCountry.startsWith("+")) {
                localCountry = localCountry.substring(1);
            }
            localCountry = localCountry.replace("-", "").replace(" ", "");
            if(localCity.startsWith("(") && localCity.endsWith(")")) {
                localCity = localCity.substring(1, localCity.length() - 1);
            }
            localCity = localCity.replace("-", "").replace(" ", "");
            localNumber = localNumber.replace("-", "").replace(" ", "");
            // Within code 7, a city starting with 0 has that digit replaced by 4, so 095 becomes
            // 495.
            if("7".equals(localCountry) && localCity.startsWith("0")) {
                localCity = "4" + localCity.substring(1);
            }
            // A country value equal to a listed city code, such as 495, skips the first stage.
            if(!("|" + codes + "|").contains("|" + localCountry + "|")) {
                if(isDigit(localCountry) && isDigit(localCity) && isDigit(localNumber)) {
                    // A country other than 7 only needs a number longer than two digits. For 7,
                    // the city must have at least three digits and city plus number exactly ten,
                    // for example 495 and 1234567.
                    if (!localCountry.startsWith("7") && localNumber.length() > 2
                            || localCountry.startsWith("7") && localCity.length() >= 3 && (localCity + localNumber).length() == 10) {
                        return new PhoneNumber(localCountry, localCity, localNumber, extension);
                    }
                }
            }
        }
        // Second stage: the trimmed fields are joined with dashes and empty ones are skipped. The
        // extension stands in for a blank number, and fromExtension then keeps that extension out
        // of the result.
        final String fullNumber = concat("-", trim(countryCode), trim(cityCode), !TextUtil.isBlank(number) ? trim(number) : trim(extension));
        boolean fromExtension = TextUtil.isBlank(number);
        String str= fullNumber;
        if(!fromExtension && (str==null || str.length()==0)){
            str=trim(extension);
            fromExtension=true;
        }
        if(TextUtil.isBlank(str))
            return null;
        String p1="(?: +|-|(?=\\())";
        String p2="(?:(?:\\+0*((?:\\d|-)+?)|(?:\\+?(?:9?MOW|9?LED))?(7|8))"+p1+")?";
        String p3="(?:\\(((?:\\d| |-)+)\\)"+p1+"?"+"|(495|499|916|915|903|905|910|926|800)"+p1+"?"+"|(\\d+)"+p1+")";
        String p4="((?:\\d| |-)+)";
        // Group 1 is a plus-prefixed country without leading zeros, and group 2 is a 7 or 8,
        // optionally after a MOW or LED tag. Group 3 is a city in parentheses, group 4 a listed
        // code, group 5 any digit run and group 6 the rest. For 8 (495) 123-45-67 this gives 8,
        // 495 and 123-45-67.
        Pattern p = Pattern.compile("\\A"+p2+p3+p4+"\\z");
        Matcher m= p.matcher(str);
        if(m.find()){
            localCountry= coalesce(m.group(1),m.group(2));
            boolean localCountryPresent=(localCountry!=null);
            if("8".equals(localCountry) || localCountry==null)
                localCountry="7";
            else
                localCountry=localCountry.replace("-","");

            localCity=coalesce(m.group(3),m.group(4),m.group(5));
            if(localCity!=null)
                localCity=localCity.replace(" ","").replace("-","");

            localNumber= m.group(6);
            if(localNumber!=null)
                localNumber=localNumber.replace(" ","").replace("-","");
            // Without a country, an 8 glued to the city is a trunk prefix: 8495-1234567 has eleven
            // digits, so the city becomes 495.
            if(!localCountryPresent && isDigit(localCity) && isDigit(localNumber) && localCity.startsWith("8") && (localCity+localNumber).length()==11){
                localCity=localCity.substring(1);
            }
            if("7".equals(localCountry) && isDigit(localCity) && localCity.startsWith("0")){
                localCity="4"+localCity.substring(1);
            }
            if(isDigit(localCountry) && isDigit(localCity) && isDigit(localNumber) && (localCity+localNumber).length()==10){
                return new PhoneNumber(localCountry,localCity,localNumber,!fromExtension?extension:null);
            }
        }
        // The last stage works on bare digits: an optional +7 or 8, then a listed or 9xx code,
        // then exactly seven digits, as in +79161234567.
        p = Pattern.compile("\\A(\\+?7|8)(495|499|916|915|903|905|910|926|800|9\\d\\d)(\\d{7})\\z");
        m= p.matcher(str.replace(" ","").replace("-",""));
        if(m.find()) {
            localCountry = m.group(1).replace("+","");
            if("8".equals(localCountry))
                localCountry="7";
            localCity=m.group(2);
            localNumber=m.group(3);
            return new PhoneNumber(localCountry,localCity,localNumber,!fromExtension?extension:null);
        }
        return null;
    }

    /**
     * Null and empty parts are skipped and the separator goes only between kept parts, so null,
     * 495 and 1234567 give 495-1234567.
     */
    private static String concat(String separator, String ... strings) {
        StringBuilder sb = new StringBuilder();
        for(String s:strings) {
            if (s != null && s.length() > 0) {
                if(sb.length()!=0)
                    sb.append(separator);
                sb.append(s);
            }
        }
        return sb.toString();
    }
    private static String coalesce(String ... a){
        for(String s:a){
            if(s!=null)
                return s;
        }
        return null;
    }
    /**
     * Unlike isNumeric, which is true for an empty string, this rejects both null and empty input.
     */
    private static boolean isDigit(String src){
        if(src==null)
            return false;
        return !src.isEmpty() && isNumeric(src);
    }
    public static boolean isNumeric(String str) {
        if (str == null)
            return false;
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    private static String trim(String src){
        return (src!=null)?src.trim():null;
    }
}
