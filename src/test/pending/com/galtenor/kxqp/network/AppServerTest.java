package com.galtenor.kxqp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.ip.iptool.IpTool;
import com.android.server.AppServer;
import com.galtenor.kxqp.network.dns.DnsProvider;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.retrofit.NetService;
import com.galtenor.kxqp.util.retrofit.StringConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The app's own URLs (https on 443, http on 80, host names from the hosts file) reach the local
 * server stand-in, and IpTool reads the city IP it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    @Test
    public void cityIpComesFromTheStandIn() throws Exception {
        AppServer server = AppServer.start();
        NetService service = new Retrofit.Builder().baseUrl(CommonData.userIconServerHostUrlSsl)
                .client(new OkHttpClient.Builder().dns(DnsProvider.INSTANCE.getDns()).build())
                .addConverterFactory(new StringConverterFactory()).build().create(NetService.class);
        String[] got = new String[1];
        IpTool.INSTANCE.pullCityIp(RuntimeEnvironment.getApplication(), null, new IpTool.CityIpRequester() {
            @Override
            public void request(String url, ResultCallback callBack) {
                try {
                    callBack.onSuccess(service.getUrl(url).execute().body().string());
                } catch (Exception e) {
                    callBack.onFailed(e.toString());
                }
            }

            @Override
            public void onCityIP(String cityIp) {
                got[0] = cityIp;
            }
        });
        assertEquals("127.0.0.1", got[0]);
        assertTrue(server.calls.contains("GET ad.appdomain.example/get_ip.php"));
        assertEquals(404, new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://api.service.example/nothing-here").build()).execute().code());
    }
}
