/*
 * Stand-in for the Google account credential (a sign-in service, not rebuilt): authorizes each
 * request of the Drive client with a header naming the local account, and when the system
 * property jalnono.drive.url is set, re-points the request's scheme, host and port at that root
 * (path and query kept), so the client talks to the Drive replacement on this machine.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        String root = System.getProperty("jalnono.drive.url");
        if (root != null && request.getUrl() != null) {
            GenericUrl target = new GenericUrl(root);
            GenericUrl url = request.getUrl();
            url.setScheme(target.getScheme());
            url.setHost(target.getHost());
            url.setPort(target.getPort());
        }
        if (selectedAccount != null) {
            // The bearer value is just the account name, whereas the real credential sends an
            // OAuth access token fetched for the selected account and scopes.
            request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
        }
    }
}
