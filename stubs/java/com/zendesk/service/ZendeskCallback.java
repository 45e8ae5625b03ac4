// Stand-in for the Zendesk SDK's ZendeskCallback: the answer of a help-center request, success or error.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
