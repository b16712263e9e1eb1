package com.zalvovan.everynetmarble;

import android.content.Context;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Result;

import java.util.ArrayList;

/**
 * The Every Zalvovan channel's requests.
 */
public class EveryZalvovanImpl {

    private EveryZalvovanImpl() {
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    private static class EveryZalvovanImplHolder {
        static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    public void requestMyProfile(Context context, EveryZalvovan.RequestMyProfileListener listener) {
        listener.onReceived(new Result(65537, "Not connected to EveryZalvovan"), new EveryZalvovan.EveryZalvovanProfile());
    }

    public void requestFriends(Context context, EveryZalvovan.RequestFriendsListener listener) {
        listener.onReceived(new Result(65537, "Not connected to EveryZalvovan"),
                new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
    }
}
