package lib.json.util;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the JSON helper of an in-house library that can't be had: toJson hands the
 * object on to fastjson.
 */
public class JsonParser {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
