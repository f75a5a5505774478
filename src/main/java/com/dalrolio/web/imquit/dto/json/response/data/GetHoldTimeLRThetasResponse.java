package com.dalrolio.web.imquit.dto.json.response.data;

import java.util.HashMap;
import java.util.Map;

/**
 * json data on get hold times lr thetas response
 *
 */
public class GetHoldTimeLRThetasResponse {
    /**
     * Integer keys, double array values; starts empty, so the field is non-null by default.
     */
    public Map<Integer, double[]> thetas = new HashMap<Integer, double[]>();
}
