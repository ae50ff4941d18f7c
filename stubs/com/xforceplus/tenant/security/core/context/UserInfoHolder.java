package com.xforceplus.tenant.security.core.context;

import lombok.Data;

/**
 * Stand-in for the outside sign-in SDK's holder of the current user, which no registry serves:
 * UserInfoFilter fills it from the request header x-userinfo for one request.
 */
public class UserInfoHolder {

    private static final ThreadLocal<UserInfo> HOLDER = new ThreadLocal<>();

    public static UserInfo get() {
        return HOLDER.get();
    }

    static void put(UserInfo userInfo) {
        HOLDER.set(userInfo);
    }

    static void clear() {
        HOLDER.remove();
    }

    @Data
    public static class UserInfo {
        private Long id;
    }
}
