// Stand-in for EasyHttp's com.hjq.http.model.BodyType: how a request body is sent.
package com.hjq.http.model;

public enum BodyType {
    JSON
}
