/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the sign-in button.
 * A tap signs the stand-in account in, caches its token on the device and hands it to the
 * registered callback; a new button restores the cached token when none is current.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xFF3B5998);
        LoginManager.getInstance().tokenCache = context.getSharedPreferences("com.facebook.AccessTokenManager", Context.MODE_PRIVATE);
        String cached = LoginManager.getInstance().tokenCache.getString("token", null);
        if (AccessToken.getCurrentAccessToken() == null && cached != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(cached));
        }
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken token = new AccessToken(UUID.randomUUID().toString());
                AccessToken.setCurrentAccessToken(token);
                LoginManager.getInstance().tokenCache.edit().putString("token", token.getToken()).commit();
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
