/*
 * Builds the query part of an OAuth authorization-code request and reads the code or error back
 * from the redirect URL. The verifier, state and challenge are cached in static fields and reused
 * until clearCache resets them or a different length is asked for. A caller gets the verifier and
 * state first, passes the verifier to getCodeChallenge, then passes the challenge and state to
 * produceAuthCodeUrl. It opens the result with the Intent from startDefaultBrowser and parses the
 * returned URL with getAuthCodeOrErrFromUrl.
 */
package com.dalraria.util;

import android.content.Intent;
import android.net.Uri;

import com.dalraria.enums.OAuthDigest;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

public class OAuthUtil {
    public static final String HOST = "redirect";
    private static String m_OriginCode = "";
    private static String m_CodeChallenge = "";
    private static String m_RandomState = "";

    public static void clearCache(){
        m_OriginCode = "";
        m_CodeChallenge = "";
        m_RandomState = "";
    }

    /**
     * Each character is drawn from a 36-character alphabet of capital letters and digits. A cached
     * value is regenerated only when it is empty or its length differs, so asking for length 43
     * twice returns the same verifier.
     */
    public static String getOriginCode(int length) {
        if (m_OriginCode == null || m_OriginCode.isEmpty() || m_OriginCode.length() != length) {
            Random random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            for (int i = 0; i < length; i++) {
                sb.append(str.charAt(random.nextInt(str.length())));
            }
            m_OriginCode = sb.toString();
        }
        return m_OriginCode;
    }

    /**
     * Caching works as in getOriginCode but in a separate field, so the state and the verifier are
     * drawn independently.
     */
    public static String GetRandomState(int length) {
        if (m_RandomState == null || m_RandomState.isEmpty() || m_RandomState.length() != length) {
            Random random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            for (int i = 0; i < length; i++) {
                sb.append(str.charAt(random.nextInt(str.length())));
            }
            m_RandomState = sb.toString();
        }
        return m_RandomState;
    }

    /**
     * Returns "" when codeLen exceeds 128 or the verifier is empty. Any digest other than SHA256
     * caches the verifier itself. A cached challenge whose length equals codeLen is returned even
     * when a different verifier is passed, until clearCache is called.
     */
    public static String getCodeChallenge(String codeVerify, int codeLen, OAuthDigest digest) {
        if (codeLen <= 128 && !codeVerify.isEmpty()) {
            if (m_CodeChallenge == null || m_CodeChallenge.isEmpty() || m_CodeChallenge.length() != codeLen) {
                m_CodeChallenge = codeVerify;

                if (digest == OAuthDigest.SHA256) {
                    m_CodeChallenge = ShaUtil.getSha256Base64Hash(codeVerify, codeLen);
                }
            }
            return m_CodeChallenge;
        }
        else
            return "";
    }


    public static String produceAuthCodeUrl(String authUrl, boolean needCodeChallenge, String codeVerifyParam, String randomState, Map<String, String> params) {
        if (authUrl.isEmpty())
            return "";
        if (!authUrl.contains("?"))
            authUrl += "?";
        else if (!authUrl.endsWith("?") && !authUrl.endsWith("&"))
            authUrl += "&";

        StringBuilder requestUrl = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // With needCodeChallenge false, the pair whose value is the challenge placeholder is left
            // out of the query.
            if ("%codechallenge".equals(value)){
                if(needCodeChallenge){
                    requestUrl.append(key).append("=").append(value).append("&");
                }else {
                    continue;
                }
            }else {
                requestUrl.append(key).append("=").append(value).append("&");
            }
        }
        String finalUrl = requestUrl.toString();
        if (finalUrl.endsWith("&"))
            finalUrl = finalUrl.substring(0, finalUrl.length() - 1);

        String redirectUri = "com.optwan://" + HOST;
        finalUrl = finalUrl.replace("%redireuri", redirectUri);
        if(needCodeChallenge)
            finalUrl = finalUrl.replace("%codechallenge", codeVerifyParam);

        finalUrl = finalUrl.replace("%state", randomState);

        // '&' and '=' are not escaped, so the pair structure survives, while ':' in the redirect
        // URI becomes "%3A".
        String  strUrl = urlEncode(finalUrl);
        return  authUrl + strUrl;
    }

    /**
     * Only builds the Intent; the caller must start it. NEW_TASK lets it be started from a context
     * that is not an Activity.
     */
    public static Intent startDefaultBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A plain substring test, so a match in any part of the URL counts.
     */
    public static boolean hasAuthCode(String url, String code)
    {
        return url.contains(code);

    }

    /**
     * For "x?code=ab12&state=Z" with code "code", the slice is "code=ab12&state=Z", the '&' is at
     * 9, and characters 5 to 9 give "ab12". When nothing follows "code=", "" is returned.
     */
    public static String getAuthCodeOrErrFromUrl(String url, String code)
    {
        int indexOf = url.indexOf(code);
        String tmpCode = "";
        if(indexOf != -1)
        {
            tmpCode = url.substring(indexOf);
            int indexEnd = tmpCode.indexOf('&');
            if(indexEnd == -1)
            {
                indexEnd = tmpCode.length();
            }
            if(indexEnd > code.length() + 1)
                tmpCode = tmpCode.substring(code.length() + 1, indexEnd);
            else
                tmpCode = "";
            tmpCode = Uri.decode(tmpCode);
        }
        return tmpCode;
    }

    /**
     * Escapes only the listed characters, one at a time; everything else, including '/', '?', '&'
     * and '=', is copied unchanged.
     */
    public static String urlEncode(String originUrl) {
        StringBuilder encodedUrl = new StringBuilder();
        for (int i = 0; i < originUrl.length(); i++) {
            char aChar = originUrl.charAt(i);
            if (aChar == ' ')
                encodedUrl.append("%20");
            else if (aChar == '"')
                encodedUrl.append("%22");
            else if (aChar == '%')
                encodedUrl.append("%25");
            else if (aChar == ':')
                encodedUrl.append("%3A");
            else if (aChar == '[')
                encodedUrl.append("%5B");
            else if (aChar == '\\')
                encodedUrl.append("%5C");
            else if (aChar == ']')
                encodedUrl.append("%5D");
            else if (aChar == '^')
                encodedUrl.append("%5E");
            else if (aChar == '{')
                encodedUrl.append("%7B");
            else if (aChar == '|')
                encodedUrl.append("%7C");
            else if (aChar == '}')
                encodedUrl.append("%7D");
            else {
                encodedUrl.append(aChar);
            }
        }
        return encodedUrl.toString();
    }
}
