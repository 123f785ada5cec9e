package com.android.net.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.net.core.common.RequestType;
import com.android.net.helper.NetErrorAdapter;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.sun.net.httpserver.HttpServer;
import com.velnomex.home.bean.AppUpdateBean;
import com.velnomex.net.callback.ObjectResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The request chain: form post on a worker, envelope, and which hook runs on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String form;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            form = bytes.toString("UTF-8");
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/ok") ? "{\"code\":200,\"msg\":\"\",\"data\":{\"android_version\":\"2.1\"}}"
                    : path.equals("/code") ? "{\"code\":300,\"msg\":\"请先添加孩子\",\"data\":null}"
                    : path.equals("/array") ? "{\"code\":200,\"msg\":\"\",\"data\":[]}"
                    : path.equals("/notjson") ? "<html>busy</html>" : "server error";
            byte[] answer = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/http") ? 500 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        System.setProperty("velnomex.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        System.clearProperty("velnomex.server");
        server.stop(0);
    }

    /** Records each hook with the thread it ran on. */
    private static class Recorder extends ObjectResponseListener<AppUpdateBean> {
        final List<String> events = new ArrayList<>();
        NetResult failure;

        private String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
        }

        @Override
        protected void onObjectLoaded(AppUpdateBean bean) {
            events.add("loaded " + bean.version + " " + thread());
        }

        @Override
        protected void onFailure(CallbackCode code, NetResult result) {
            failure = result;
            events.add("failure " + code + " " + thread());
        }

        @Override
        protected void onFinish() {
            events.add("finish " + thread());
        }
    }

    private Recorder post(String url, RequestSpec params) throws Exception {
        Recorder recorder = new Recorder();
        HttpClient.getInstance().url(url).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, recorder);
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.events.contains("finish main") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    private Recorder post(String path) throws Exception {
        return post(new RequestSpec("https://api.example/").setPath(path).getUrl(), new RequestSpec());
    }

    @Test
    public void successPostsFormToConfiguredServerAndDeliversObjectOnMainThread() throws Exception {
        Recorder recorder = post(new RequestSpec("https://tpi.example/").setPath("ok").getUrl(),
                new RequestSpec().addParam("phone", "138 0000&1").addParam("pagesize", 20));

        assertEquals("phone=138+0000%261&pagesize=20", form);
        assertEquals(Arrays.asList("loaded 2.1 main", "finish main"), recorder.events);
    }

    @Test
    public void serverCodeOtherThan200TakesFailurePathAndShowsServerMessage() throws Exception {
        Recorder recorder = post("code");

        assertEquals(Arrays.asList("failure SERVER_ERROR main", "finish main"), recorder.events);
        assertEquals(300, recorder.failure.getServerCode());
        NetErrorAdapter.handleError(RuntimeEnvironment.getApplication(), recorder.failure);
        assertEquals("请先添加孩子", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorTakesFailurePath() throws Exception {
        assertEquals(Arrays.asList("failure HTTP_ERROR main", "finish main"), post("http").events);
    }

    @Test
    public void unparsableBodyOrDataTakesFailurePath() throws Exception {
        assertEquals(Arrays.asList("failure PARSE_ERROR main", "finish main"), post("notjson").events);
        assertEquals(Arrays.asList("failure PARSE_ERROR main", "finish main"), post("array").events);
    }

    @Test
    public void unreachableServerTakesFailurePath() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        Recorder recorder = post("http://127.0.0.1:" + closedPort + "/ok", new RequestSpec());

        assertEquals(Arrays.asList("failure NETWORK_ERROR main", "finish main"), recorder.events);
    }

    @Test
    public void webPageUrlCarriesEncodedQueryAndGoesWhereTheCodeSaysWithoutSetting() {
        RequestSpec page = new RequestSpec("https://tpi.example/").setPath("dist/toy.html")
                .addParam("phone", "138").addParam("goodsid", 0);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/dist/toy.html?phone=138&goodsid=0",
                page.toString());

        System.clearProperty("velnomex.server");
        assertEquals("https://tpi.example/dist/agreement.html",
                new RequestSpec("https://tpi.example/").setPath("dist/agreement.html").toString());
    }
}
