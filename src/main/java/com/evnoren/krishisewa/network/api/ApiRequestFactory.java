/*
 * Every endpoint produces the same kind of ApiCall. The endpoint is only stored on the call; the
 * URL and fields reach ApiExecutor separately through RequestParams.
 */
package com.evnoren.krishisewa.network.api;

import android.content.Context;

/**
 * Creates the call for one of the backend's endpoints.
 */
public class ApiRequestFactory {

    public enum ApiEndpoint {
        ABOUT, CHANGEPASSWOD, CROP_CATEGORY, CROP_GROUP, CROP_LIST, CROP_OPTION, CROP_PART,
        CROP_SOLUTION, CROP_STAGE, DISTRICT_LIST, FEEDBACK, GCM_REGISTER, LOGIN_RESPONSE,
        SIGNUP_RESPONSE, SMS, USER_DETAIL
    }

    public static ApiCall create(Context context, ApiEndpoint endpoint) {
        return new ApiCall(context, endpoint);
    }
}
