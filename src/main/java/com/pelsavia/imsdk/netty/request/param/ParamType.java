package com.pelsavia.imsdk.netty.request.param;

/** How a request's params are sent: as a JSON body, or as form text. */
public enum ParamType {
    JSON,
    FORM
}
