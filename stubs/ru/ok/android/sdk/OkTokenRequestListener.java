// Stand-in for the Odnoklassniki (OK.ru) Android SDK (no served version has the API this code calls;
// sign-in needs OK's servers): the listener that hears the outcome of a token request.
package ru.ok.android.sdk;

public interface OkTokenRequestListener {
    void onSuccess(String accessToken);

    void onError();

    void onCancel();
}
