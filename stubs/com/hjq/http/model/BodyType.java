// Stand-in for EasyHttp (com.hjq.http).
package com.hjq.http.model;

public enum BodyType { FORM, JSON }
