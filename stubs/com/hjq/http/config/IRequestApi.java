// Stand-in for EasyHttp (com.hjq.http), which no registry here serves: the members the app calls.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
