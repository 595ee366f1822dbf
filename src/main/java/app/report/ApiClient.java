/*
 * Wraps a pooled Apache HttpClient whose subclasses supply the host. The constructor sets the
 * protocol, the timeouts and an HTTPS socket factory built from a bundled BKS keystore. buildUrl
 * forms full URLs, and post sends form-encoded parameters with the device language added. The
 * static helpers check a response's status and content type and return its body. They rethrow
 * checked exceptions unchanged through sneakyThrow, so callers need not declare them. Each
 * instance creates one client and connection manager and reuses them for every post.
 */
package app.report;

import app.AppResources;
import app.core.base.App;
import app.error.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class ApiClient {

    /**
     * Shared by every post; the pooled ThreadSafeClientConnManager behind it allows concurrent
     * requests.
     */
    private DefaultHttpClient httpClient;


    /**
     * Host without scheme, which buildUrl places between the protocol and the path.
     */
    public abstract String getHost();

    /**
     * Created once in the constructor from the locale language at that moment, so later locale
     * changes are not reflected until a new client is built.
     */
    private BasicNameValuePair languageParam;

    public ApiClient() {
        HttpParams params = new BasicHttpParams();

        params.setParameter(HttpProtocolParams.USER_AGENT, "Mozilla/5.0 (Linux; U; Android 1.1; en-us;dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2");

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry registry = new SchemeRegistry();

        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // If the keystore cannot be loaded, createSslSocketFactory throws an AssertionError, which
        // fails this whole constructor.
        registry.register(new Scheme("https", createSslSocketFactory(), 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

        httpClient = new DefaultHttpClient(manager, params);

        // This and the timeouts below go onto the same params object already handed to the client
        // above.
        HttpClientParams.setRedirecting(params, true);

        // 10 seconds to establish a connection; the read timeout below allows 30 seconds of
        // silence between packets.
        int timeoutConnection = 10000;

        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 30000;

        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        languageParam = new BasicNameValuePair("android_lang", Prefs.getLanguage());
    }

    public String buildUrl(String path, boolean secure) {

        String protocol = secure ? "https" : "http";
        String host = getHost();
        path = protocol + "://" + host + path;

        return path;
    }

    public BasicHttpResponse post(String path, List params) throws IOException {
        // Mutates the caller's list. BasicNameValuePair equality compares name and value, so a
        // repeat call adds no second copy, but an android_lang pair with another value does not
        // stop this one being added.
        if (!params.contains(languageParam)) {
            params.add(languageParam);
        }
        // path must be a full URL, such as one from buildUrl, since the client is given no default
        // host.
        HttpPost post = new HttpPost(path);

        post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return (BasicHttpResponse) httpClient.execute(post);
    }

    /**
     * Loads the keystore resource, then copies each entry under a second alias made of the current
     * time in milliseconds, a colon and the original alias, and builds the factory from that
     * store. The stream is closed even if loading fails, and any error becomes an AssertionError.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream in = App.getContext().getResources().openRawResource(AppResources.mykeystore);

            try {
                keyStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
                Enumeration aliases = keyStore.aliases();
                KeyStore.Entry entry;

                while (aliases.hasMoreElements()) {
                    String alias = (String) aliases.nextElement();
                    entry = keyStore.getEntry(alias, null);

                    String newAlias = System.currentTimeMillis() + ":" + alias;

                    keyStore.setEntry(newAlias, entry, null);
                }
            } finally {
                in.close();
            }

            return new SSLSocketFactory(keyStore);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /*
     * Returns the response body stream; throws IOException unless the status is 200
     */
    public static InputStream getContent(HttpResponse response) {
        StatusLine status = response.getStatusLine();

        if (status.getStatusCode() != 200)
              throw sneakyThrow(new IOException("Invalid response from server: " + status.toString()));

        HttpEntity entity = response.getEntity();
        InputStream inputStream;

        try {
            inputStream = entity.getContent();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        return inputStream;
    }

    /**
     * Returns the body as text only for a 200 response whose Content-Type mentions json or
     * javascript. With any other type, an empty body becomes "[]" and a non-empty one raises
     * ServerException carrying the body.
     */
    public static String readResponseBody(HttpResponse response) {
        InputStream inputStream;
        try {
            StatusLine status = response.getStatusLine();

            if (status.getStatusCode() != 200) {
                // Drains the entity before throwing so the pooled connection is released.
                EntityUtils.consume(response.getEntity());
                throw sneakyThrow(new IOException("Invalid response from server: " + status.toString()));
            }

            // getContent repeats the status check, which passes here since 200 was just confirmed.
            inputStream = getContent(response);

            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Reads in 512-byte chunks until read returns -1; a 1300-byte body takes reads of 512,
            // 512 and 276.
            byte[] sBuffer = new byte[512];
            int readBytes;
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
            // Decodes with the platform default charset, not the charset the response declares.
            String result = new String(content.toByteArray());
            // No Content-Type header counts as neither json nor javascript.
            Header contentType = response.getFirstHeader("Content-Type");
            String type = contentType != null ? contentType.getValue() : "";
            if (!type.contains("json") && !type.contains("javascript")) {
                if (result.length() > 0) {
                   throw sneakyThrow(new ServerException("Error on server side " + result));
                } else {
                    result = "[]";
                }
            }
            return result;
        } catch (Throwable t) {
            // Everything, including the ServerException above, is rethrown as the same object
            // rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler asks for no throws clause,
     * and the erased cast lets checked exceptions pass through at runtime. It never returns; the
     * RuntimeException return type lets callers write throw sneakyThrow(...) to end a path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
