package com.xforceplus.tenant.security.core.context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Stand-in for the outside sign-in SDK's filter, which no registry serves: puts the user of the
 * request header x-userinfo (JSON such as {"id":1001}) into UserInfoHolder for that request.
 */
@Component
public class UserInfoFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
        String userInfo = request.getHeader("x-userinfo");
        try {
            if (userInfo != null) {
                UserInfoHolder.put(JSON.parseObject(userInfo, UserInfoHolder.UserInfo.class));
            }
            chain.doFilter(request, response);
        } finally {
            UserInfoHolder.clear();
        }
    }
}
