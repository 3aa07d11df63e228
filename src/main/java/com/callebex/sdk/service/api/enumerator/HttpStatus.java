/*
 * Named HTTP statuses with their numeric codes; NO_RESPONSE uses 0 and HTTP_OTHER uses -1.
 */
package com.callebex.sdk.service.api.enumerator;

public enum HttpStatus {
    NO_RESPONSE(0), HTTP_OK(200), HTTP_CREATED(201), HTTP_BAD_REQUEST(400), HTTP_UNAUTHORIZED(401), HTTP_FORBIDDEN(403),
    HTTP_NOT_FOUND(404), HTTP_CONFLICT(409), HTTP_UNPROCESSABLE(422), HTTP_SERVER_ERROR(500), HTTP_OTHER(-1);

    public final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public static HttpStatus of(int code) {
        for (HttpStatus s : values()) if (s.code == code) return s;
        // Unlisted codes fall back by range: 503 gives HTTP_SERVER_ERROR, while 302 or 418 give
        // HTTP_OTHER.
        return code >= 500 ? HTTP_SERVER_ERROR : HTTP_OTHER;
    }
}
