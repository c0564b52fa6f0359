/*
 * Wraps the social search server calls for the current user. Put registers a social id under a
 * provider, and Get looks up a list of ids and returns the response items as a map. Each method
 * runs its request once. On failure it throws CopException if the token is still valid, or
 * InvalidTokenException otherwise.
 */
package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.SearchGetRequest;
import com.tallavik.synapsesdk.cop.SearchPutRequest;

import java.util.List;
import java.util.Map;

class SocialSearch {

    static void Put(SocialProvider socialProvider, String socialRazerId) throws CopException, InvalidTokenException {
        SearchPutRequest request = new SearchPutRequest(Authentication.getIntance().GetCurrentUser(), socialProvider, socialRazerId);
        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
    }

    static Map<String, String> Get(SocialProvider socialProvider, List<String> socialRazerIdList) throws CopException, InvalidTokenException {
        SearchGetRequest request = new SearchGetRequest(Authentication.getIntance().GetCurrentUser(), socialProvider, socialRazerIdList);
        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
        return request.GetResponse().GetItems();
    }
}
