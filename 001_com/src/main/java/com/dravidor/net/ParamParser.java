/*
 * Prepares form parameters for a signed open-platform POST. getParaMaps fills in app, device and
 * member fields only where the caller left them out. ParserParamsAPI then drops keys whose values
 * are null, signs the remaining pairs in key order with the private key, and appends the signature
 * and its method name. The caller's map is changed in place and returned.
 */
package com.dravidor.net;

import android.os.Build;

import com.telmetor.bnf.utils.ApiUtils;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ParamParser {

    private static HashMap<String, String> getParaMaps(HashMap<String,String> reqMap){

        // Each default goes in only when the key is absent, so a value the caller supplied wins. A
        // key present with a null value is kept here and removed before signing.
        if(!reqMap.containsKey("appSource")){
            reqMap.put("appSource", Constant.APP_SOURCE);
        }
        if(!reqMap.containsKey("osType")){
            reqMap.put("osType","ANDROID");
        }
        if(!reqMap.containsKey("osVersion")){
            reqMap.put("osVersion",Build.VERSION.RELEASE);
        }
        if(!reqMap.containsKey("v")){
            reqMap.put("v","1");
        }
        if(!reqMap.containsKey("appVersion")){
            reqMap.put("appVersion", Constant.APP_VERSION);
        }
        if(!reqMap.containsKey("deviceid")){
            reqMap.put("deviceid", Constant.APP_DEVICEID);
        }
        if(!reqMap.containsKey("mobileType")){
            reqMap.put("mobileType", Constant.APP_MOBILETYPE);
        }
        if(!reqMap.containsKey("imei")){
            reqMap.put("imei", Constant.APP_IMEI);
        }
        // Member fields are read from UserUtil at call time; if these return null, the keys are
        // dropped later and are neither sent nor signed.
        if(!reqMap.containsKey("memberId")){
            reqMap.put("memberId", UserUtil.getMemberId());
        }
        if(!reqMap.containsKey("memberToken")){
            reqMap.put("memberToken", UserUtil.getMemberEncode());
        }
        if(!reqMap.containsKey("appkey")){
            reqMap.put("appkey", Constant.APP_KEY);
        }
        return reqMap;
    }
    public static HashMap<String, String> ParserParamsAPI(HashMap<String, String> reqMap){
        HashMap<String, String> paraMaps = getParaMaps(reqMap);
        // 签名
        List<String> keysList = new ArrayList<String>();
        List<String> removeList = new ArrayList<String>();

        Set<Map.Entry<String, String>> set = paraMaps.entrySet();
        // Null-valued keys are collected first and removed after the loop, because removing from
        // the map while iterating its entrySet would throw ConcurrentModificationException.
        for (Map.Entry<String, ?> mapEntry : set) {
            if(mapEntry.getValue() == null){
                removeList.add(mapEntry.getKey());//removed null param
            }
            keysList.add(mapEntry.getKey());
        }
        int removeSize = removeList.size();
        for (int i = 0; i < removeSize; i++) {
            paraMaps.remove(removeList.get(i));
            keysList.remove(removeList.get(i));
        }
        // For example, keys v, appkey and osType sort to appkey, osType, v. The TreeMap keeps the
        // same natural ordering, so signRequest sees the pairs sorted by key.
        Collections.sort(keysList);
        int keysSize = keysList.size();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        for (int i = 0; i < keysSize; i++) {
            treeMap.put(keysList.get(i), paraMaps.get(keysList.get(i)));
        }
        String sign ="";
        try {
            sign = ApiUtils.signRequest(treeMap, Constant.getPrivateKey());
        } catch (Exception e) {
            // signing failure leaves an empty sign
        }
        // sign and signmethod are added only after signing, so neither is part of the signed data.
        paraMaps.put("sign", sign);
        paraMaps.put("signmethod", "MD5");
        return paraMaps;
    }
}
