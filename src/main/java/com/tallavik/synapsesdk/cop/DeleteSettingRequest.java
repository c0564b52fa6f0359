/*
 * Reuses GetSettingRequest's constructor to build the body and changes only the endpoint, to the
 * version 1 setting delete path.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;

/**
 * Deletes one named setting under a path for the SDK's project; the body is GetSettingRequest's.
 */
public class DeleteSettingRequest extends GetSettingRequest
{
    public DeleteSettingRequest(IRazerUser user, String path, String name)
    {
        super(user, path, name);
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/setting/delete";
    }
}
