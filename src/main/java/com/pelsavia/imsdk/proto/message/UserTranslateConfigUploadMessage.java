package com.pelsavia.imsdk.proto.message;

import com.pelsavia.base.http.api.GetTranslateConfigApi;

/** The push telling that one chat's translation settings were uploaded from another device. */
public class UserTranslateConfigUploadMessage extends GetTranslateConfigApi.Bean {
}
