// Stand-in for the OPPO (HeyTap) push SDK registration callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
