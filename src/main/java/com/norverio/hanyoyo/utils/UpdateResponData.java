/*
 * Gson target for the update-check reply, Serializable so it can travel inside a message Bundle.
 */
package com.norverio.hanyoyo.utils;

import java.io.Serializable;

public class UpdateResponData implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean result;

    public Integer errCode;

    public String errMsg;

    public boolean has_update;

    public String download_url;

}
