/*
 * Turns a server reply string into a ServiceInfo holding its code, message, status and data
 * fields.
 */
package cc.the6.fitness.controller;

import cc.the6.fitness.module.ServiceInfo;

import cn.yohoutils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseManager {
    public static ServiceInfo parserCallBackSting(String result) {

        ServiceInfo serviceInfo = null;
        // An empty reply gives null, while text that is not a JSON object gives a ServiceInfo with
        // no fields set.
        if (!StringUtil.isEmpty(result)) {
            serviceInfo = new ServiceInfo();
            try {
                JSONObject object = new JSONObject(result);

                String code = object.optString("code");
                String message = object.optString("message");
                String status = object.optString("status");

                // data is kept as a JSONArray if it is one, else as a JSONObject, else null, so
                // callers must check its type.
                Object data = object.optJSONArray("data");
                if (data == null) {
                    data = object.optJSONObject("data");
                }
                serviceInfo.setCode(code);
                serviceInfo.setMsg(message);
                serviceInfo.setStatus(status);
                serviceInfo.setDataResponse(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return serviceInfo;
    }
}
