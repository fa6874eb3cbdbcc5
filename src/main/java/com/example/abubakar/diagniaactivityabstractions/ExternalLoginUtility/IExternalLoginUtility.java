/*
 * Declares what an external sign-in provider must supply: its name, the user object delivered
 * asynchronously to a listener, name and picture lookups, and logout.
 */
package com.example.abubakar.diagniaactivityabstractions.ExternalLoginUtility;

import android.content.Context;

import com.example.abubakar.diagniaresponses.IResult;

public interface IExternalLoginUtility {
    String getProviderName();

    void getUserObject(Context context, IResult<String> listener);

    String getFirstName(Context context);

    String getLastName(Context context);
    String getPictureUri(Context context);

    void logout();

}
