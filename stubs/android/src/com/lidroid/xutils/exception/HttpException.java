/*
 * Stand-in for xUtils 2's HttpException (no registry serves xUtils): the failure type handed to
 * RequestCallBack.onFailure. The project's own upload managers do the HTTP.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
